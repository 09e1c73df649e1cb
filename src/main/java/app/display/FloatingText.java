package app.display;

public class FloatingText {
    public float posY, targetY, elapsed, alpha;  // 当前位置；targetY 为移动目标 y；经过时间；不透明度
    public float widthScale;
    public boolean active;
    public String text;                   // 显示文本
    public int textSize;

    public FloatingText() {}

    /**
     * The text drifts 20 units up and starts fully opaque.
     */
    public void start(float startY, float scaleX, String msg) {
        this.posY = startY; this.widthScale = scaleX;
        this.targetY = startY - 20.0F;
        this.elapsed = 0;
        this.alpha = 1.0F;
        this.text = msg;
        this.textSize = 22;
        this.active = true;
    }

    /**
     * posY eases toward targetY. After 1.5 s the alpha fades at 1 per second, and at 2.5 s the text
     * is deactivated when alpha is near 0.5.
     */
    public void update(float deltaTime) {
        if (!this.active) return;
        this.elapsed += deltaTime;
        this.posY += (this.targetY - this.posY) * deltaTime * 1.2F;
        if (this.elapsed > 1.5F) this.alpha -= deltaTime;
        if (this.elapsed > 2.5F) this.active = false;
    }
}
