package app.display;

public class FloatingText {
    public float x, targetX, elapsed, alpha;  // 当前位置；targetX 为移动目标 x；经过时间；不透明度
    public float y;
    public boolean active;
    public String text;                   // 显示文本
    public int textSize;

    public FloatingText() {}

    /**
     * The text drifts 20 units left and starts fully opaque.
     */
    public void start(float px, float py, String msg) {
        this.x = px; this.y = py;
        this.targetX = px - 20.0F;
        this.elapsed = 0;
        this.alpha = 1.0F;
        this.text = msg;
        this.textSize = 22;
        this.active = true;
    }

    /**
     * x eases toward targetX. After 1.5 s the alpha fades at 1 per second, and at 2.5 s the text
     * is deactivated when alpha is near 0.5.
     */
    public void update(float deltaTime) {
        if (!this.active) return;
        this.elapsed += deltaTime;
        this.x += (this.targetX - this.x) * deltaTime * 1.2F;
        if (this.elapsed > 1.5F) this.alpha -= deltaTime;
        if (this.elapsed > 2.5F) this.active = false;
    }
}
