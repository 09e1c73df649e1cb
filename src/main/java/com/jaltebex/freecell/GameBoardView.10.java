package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import app.audio.Assets;
import core.GameConfig;
import core.HeaderLayout;
import app.audio.Particle;
import core.ParticleEmitter;
import core.StatsRecord;

import graphics.Font;
import graphics.SpriteBatch;
import graphics.TextRenderer;
import graphics.Texture;

import model.Badge;
import model.ButtonGroup;
import model.Card;
import model.CardTable;
import model.EffectLayer;
import model.InfoPanel;
import model.Tableau;

import ui.BaseGameView;

import javax.microedition.khronos.opengles.GL10;

public class GameBoardView extends BaseGameView implements View.OnTouchListener, GestureDetector.OnGestureListener {
    public static float loadingScale;
    public static float textScale;
    public static float glowScale;
    public static float screenScale;
    private String subtitleText;
    public String[] labelTexts;
    public int activeColumn;
    public float frameDelta;
    public float elapsedTime;
    public int selectedCard;
    public boolean cardSelected;
    public int mode;
    public int selectedPile;
    public float dragOffset;
    public boolean paused;
    private float cardSpread;
    public boolean dealt;
    GestureDetector gestureDetector;
    private float cardDrop;
    private float progressRatio;
    private float barFill;
    private boolean showHint;
    String[] digitStrings;
    public float flingSpeed;
    private int playerLevel;
    private boolean overlayVisible;
    private boolean isReady;
    private int winnerIndex;
    public float touchX;
    private int completedStacks;
    public float touchY;
    private String titleText;
    public float loadingTime;
    private String resultText;
    public boolean touchDown = false;
    public boolean dragging = false;
    public boolean dragMoved = false;
    public boolean longPressed = false;
    private float downX = 0.0F;
    private float downY = 0.0F;
    public boolean isLandscape = false;
    public int moveCount = 0;
    public boolean autoPlay = false;
    public int dropCount = 0;
    private float cardZoom = 1.0F;
    public boolean autoFinish = false;
    public boolean hintUsed = false;
    public boolean undoUsed = false;
    public boolean animating = false;
    public int pendingAction = 0;
    GameActivity activity;
    Font font;
    SpriteBatch spriteBatch;
    GameState gameState;
    ButtonGroup dragSource;
    CardTable cardTable;
    public final GameConfig config;
    public Tableau tableau;
    private float[] starSizes;
    private float[] starShades;
    public EffectLayer effects;
    private final ParticleEmitter[] burstEmitters;
    private final ParticleEmitter[] confettiEmitters;
    StringBuffer stringBuffer;
    TextRenderer textRenderer;

    public void drawResultOverlay() {
        // Every panel element in this overlay is shifted by this amount.
        float offsetX = screenScale * -20.0F;
        GL10 gl = GlHolder.gl();
        this.spriteBatch.begin(Assets.mainTexture);
        gl.glColor4f(0.7F, 0.7F, 0.7F, 0.7F);
        // The shade's scaled side swaps with the orientation.
        this.spriteBatch.draw(0.0F, 0.0F,
                this.isLandscape ? screenScale * 64.0F : 80.0F,
                !this.isLandscape ? screenScale * 64.0F : 80.0F,
                Assets.shadeRegion);
        if (this.showHint && this.winnerIndex == 0) {
            this.spriteBatch.drawRotated(this.cardSpread,
                    this.isLandscape ? -250.0F : screenScale * -220.0F,
                    glowScale * 1.7F, 1.7F * glowScale,
                    this.elapsedTime * 30.0F, Assets.glowRegion);
        }

        this.spriteBatch.end();

        float shade = this.starShades[0];
        gl.glColor4f(shade, shade, shade, 1.0F);
        this.spriteBatch.draw(this.cardSpread - 200.0F * screenScale,
                this.isLandscape ? -230.0F : screenScale * -220.0F + 20.0F,
                this.starSizes[0], this.starSizes[0], Assets.starRegion);
        this.spriteBatch.end();

        shade = this.starShades[1];
        gl.glColor4f(shade, shade, shade, 1.0F);
        this.spriteBatch.draw(this.cardSpread,
                !this.isLandscape ? screenScale * -220.0F : -250.0F,
                this.starSizes[1], this.starSizes[1], Assets.starRegion);
        this.spriteBatch.end();

        shade = this.starShades[2];
        gl.glColor4f(shade, shade, shade, 1.0F);
        this.spriteBatch.draw(this.cardSpread + 220.0F * screenScale,
                !this.isLandscape ? screenScale * -200.0F + 20.0F : -230.0F,
                this.starSizes[2], this.starSizes[2], Assets.starRegion);
        this.spriteBatch.end();

        this.spriteBatch.begin(Assets.particleTexture);
        for (int emitter = 0; emitter < 3; emitter++) {
            if (this.burstEmitters[emitter].active) {
                // Each emitter is read as holding at least 16 particles.
                for (int index = 0; index < 16; index++) {
                    Particle[] particles = this.burstEmitters[emitter].particles;
                    Particle particle = particles[index];
                    float alpha = particle.alpha;
                    float rotation = this.elapsedTime * 180.0F;
                    float size = particles[emitter].size;
                    // All four channels take the particle alpha, so colour and opacity fade
                    // together.
                    GlHolder.gl().glColor4f(alpha, alpha, alpha, alpha);
                    this.spriteBatch.drawRotated(particle.x, particle.y, size, size, rotation, Assets.sparkRegion);
                    this.spriteBatch.end();
                }
            }
        }

        // Confetti is drawn only for a win. Bursts are drawn whenever their emitter is active.
        if (this.winnerIndex == 0) {
            for (int emitter = 0; emitter < 3; emitter++) {
                for (int index = 0; index < 16; index++) {
                    Particle[] particles = this.confettiEmitters[emitter].particles;
                    Particle particle = particles[index];
                    float alpha = particle.alpha;
                    float rotation = particle.rotation * 180.0F;
                    float size = particles[emitter].size;
                    GlHolder.gl().glColor4f(alpha, alpha, alpha, alpha);
                    this.spriteBatch.drawRotated(particle.x, particle.y, size, size, rotation, Assets.confettiRegion);
                    this.spriteBatch.end();
                }
            }
        }

        this.spriteBatch.begin(Assets.mainTexture);
        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (this.winnerIndex == 0) {
            // Width and height scale inversely, so the product stays 0.81 at any zoom. At a zoom
            // of 1.25 the sprite is 1.125 by 0.72. A zoom of zero would make the height infinite.
            this.spriteBatch.draw(this.cardSpread, this.cardDrop, this.cardZoom * 0.9F, 1.0F / this.cardZoom * 0.9F, Assets.winRegion);
        } else if (this.winnerIndex == 1) {
            this.spriteBatch.draw(this.cardSpread, this.cardDrop, this.cardZoom * 0.9F, 1.0F / this.cardZoom * 0.9F, Assets.loseRegion);
        } else if (this.winnerIndex == 2) {
            this.spriteBatch.draw(this.cardSpread, this.cardDrop, this.cardZoom * 0.9F, 1.0F / this.cardZoom * 0.9F, Assets.drawRegion);
        }

        // The two result cards in dragSource anchor the buttons and their labels, so both indices
        // must point at existing cards while isReady is set.
        if (this.isReady) {
            Card first = this.dragSource.pile.cards[this.dragSource.resultFirstIndex];
            Texture[] buttonRegions = Assets.buttonRegions;
            this.spriteBatch.draw(first.x, first.y, 0.8F, 0.8F, buttonRegions[1]);
            this.spriteBatch.draw(first.x, first.y, 0.8F, 0.8F, Assets.iconRegions[3]);
            Card second = this.dragSource.pile.cards[this.dragSource.resultSecondIndex];
            this.spriteBatch.draw(second.x, second.y, 0.8F, 0.8F, buttonRegions[0]);
            this.spriteBatch.draw(second.x, second.y, 0.8F, 0.8F, Assets.iconRegions[4]);
            InfoPanel panel = this.gameState.status.panels[2];
            this.spriteBatch.draw(-panel.x + 5.0F + offsetX, panel.y, 1.0F, 1.0F, Assets.panelRegion);
            panel = this.gameState.status.panels[2];
            // The bar is drawn 46 units left of the panel frame and filled to barFill.
            this.spriteBatch.drawPartial(-panel.x + 5.0F - 46.0F + offsetX, panel.y, 1.0F, 1.0F, this.barFill, 1, Assets.barRegion);
        }

        this.spriteBatch.end();
        if (this.isReady) {
            this.spriteBatch.begin(Assets.badgeTexture);
            int experience = GameActivity.saveData.getExperience();
            // Experience is capped at 1499 before the remainder, so progress / 25 stays in 0..3.
            // The tier is clamped to 2 only where it is used, never in the variable itself.
            int progress = (experience > 1499 ? 1499 : experience) % 100;
            int tier = experience / 500;
            InfoPanel panel = this.gameState.status.panels[2];
            float scale = panel.scale;
            // Each tier owns four rank entries: 730 XP gives progress 30 and tier 1, so index 1 +
            // 4 = 5. Above 1499 XP the index is 3 + 8 = 11, so rankRegions needs at least 12
            // entries.
            this.spriteBatch.draw(panel.x + offsetX, panel.y, scale, scale,
                    Assets.rankRegions[progress / 25 + (tier > 2 ? 2 : tier) * 4]);
            GameStatus status = this.gameState.status;
            InfoPanel levelPanel = status.panels[2];
            // Each tier owns a block of ten level entries, so a level outside 0..9 would read into
            // another tier's block.
            this.spriteBatch.draw(levelPanel.x + offsetX, levelPanel.y - 12.0F * scale, scale, scale,
                    Assets.levelRegions[status.level + (tier > 2 ? 2 : tier) * 10]);
            for (int index = 0; index < 5; index++) {
                Badge badge = this.gameState.status.panels[2].badges[index];
                if (badge.visible) {
                    this.spriteBatch.draw(badge.x + offsetX, badge.y, badge.scale, badge.scale,
                            Assets.pipRegions[tier > 2 ? 2 : tier]);
                }
            }

            this.spriteBatch.end();
            panel = this.gameState.status.panels[2];
            this.textRenderer.drawText(-panel.x + 5.0F + offsetX, panel.y - 30.0F, this.titleText, 0, 15);
            panel = this.gameState.status.panels[2];
            this.textRenderer.drawText(-panel.x + 5.0F + offsetX, panel.y - 30.0F - 25.0F, this.subtitleText, 0, 12);
            int currentMode = this.mode;
            if (currentMode == 3) {
                // The shared buffer is cleared and refilled, so the text is only valid until its
                // next reuse.
                this.stringBuffer.setLength(0);
                this.stringBuffer.append("Lv. ");
                this.stringBuffer.append(this.playerLevel);
                panel = this.gameState.status.panels[2];
                this.textRenderer.drawText(-panel.x + 5.0F + offsetX, panel.y, this.stringBuffer.toString(), 0, 18);
                panel = this.gameState.status.panels[2];
                this.textRenderer.drawText(-panel.x + 5.0F + offsetX, panel.y + 30.0F,
                        this.context.getResources().getString(2131755392), 0, 15);
                Card first = this.dragSource.pile.cards[this.dragSource.resultFirstIndex];
                this.textRenderer.drawText(first.x, first.y + 70.0F,
                        this.context.getResources().getString(2131755389), 0, 20);
                Card second = this.dragSource.pile.cards[this.dragSource.resultSecondIndex];
                this.textRenderer.drawText(second.x, second.y + 70.0F,
                        this.context.getResources().getString(2131755409), 0, 20);
            } else if (currentMode == 4) {
                // Only a win or a loss is tinted. Any other result keeps the white set before the
                // result sprite.
                if (this.winnerIndex == 0) {
                    gl.glColor4f(0.05F, 0.9F, 0.05F, 1.0F);
                } else if (this.winnerIndex == 1) {
                    gl.glColor4f(0.9F, 0.1F, 0.1F, 1.0F);
                }

                panel = this.gameState.status.panels[2];
                this.textRenderer.drawText(-panel.x + 5.0F + offsetX, panel.y, this.resultText, 0, 18);
                // Resets the colour so the following text is not tinted.
                gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
                panel = this.gameState.status.panels[2];
                this.textRenderer.drawText(-panel.x + 5.0F + offsetX, panel.y + 30.0F,
                        this.context.getResources().getString(2131755419), 0, 15);
                Card first = this.dragSource.pile.cards[this.dragSource.resultFirstIndex];
                this.textRenderer.drawText(first.x, first.y + 70.0F,
                        this.context.getResources().getString(2131755391), 0, 20);
                Card second = this.dragSource.pile.cards[this.dragSource.resultSecondIndex];
                this.textRenderer.drawText(second.x, second.y + 70.0F,
                        this.context.getResources().getString(2131755420), 0, 20);
            }
        }

        // game clock as minutes and seconds
        GameState state = this.gameState;
        GameStatus status = state.status;
        float seconds = status.elapsedSeconds;
        // A negative value would make the remainders negative and index digitStrings below zero.
        if (seconds < 0.0F) {
            seconds = 0.0F;
        }

        // Seconds wrap at the hour and minutes come from the remainder, so the hours are dropped:
        // 3725 s gives 3725 % 3600 = 125, so 2 minutes and 5 seconds. Both values fall in 0..59,
        // so digitStrings needs at least 60 entries.
        int minutes = (int) (seconds % 3600.0F / 60.0F);
        int secs = (int) (seconds % 60.0F);
        if (minutes >= 60) {
            minutes = 0;
        }

        boolean landscape = this.isLandscape;
        if (landscape) {
            if (!state.compactHud) {
                int currentMode = this.mode;
                if (currentMode != 8) {
                    HeaderLayout header = state.header;
                    // In a mirrored layout the header direction is used as is. Otherwise it is
                    // flipped and stretched by 1.1.
                    float shift = header.direction * (!GameActivity.saveData.mirrored ? -1.1F : 1.0F);
                    this.textRenderer.drawText((landscape ? 0 : 10) + (header.x - 19.0F + shift),
                            landscape ? header.y : -state.bounds.top - 57.0F,
                            this.digitStrings[minutes], 0, 20);
                    header = this.gameState.header;
                    this.textRenderer.drawText(header.x + shift + (this.isLandscape ? 0 : 10),
                            this.isLandscape ? header.y : -this.gameState.bounds.top - 57.0F,
                            ":", 0, 20);
                    header = this.gameState.header;
                    this.textRenderer.drawText(header.x + 18.0F + shift + (!this.isLandscape ? 10 : 0),
                            this.isLandscape ? header.y : -this.gameState.bounds.top - 57.0F,
                            this.digitStrings[secs], 0, 20);
                    this.textRenderer.drawText((this.isLandscape ? screenScale * 140.0F : 70.0F) + shift,
                            this.isLandscape ? this.gameState.header.y : -this.gameState.bounds.top - 57.0F,
                            this.context.getResources().getString(2131755406), 1, 20);
                    this.textRenderer.drawText((this.isLandscape ? screenScale * 290.0F : 190.0F) + shift,
                            this.isLandscape ? this.gameState.header.y : -this.gameState.bounds.top - 57.0F,
                            this.gameState.counterText, 2, 20);
                    this.textRenderer.drawText((this.isLandscape ? screenScale * -300.0F : -170.0F) + shift,
                            this.isLandscape ? this.gameState.header.y : -this.gameState.bounds.top - 57.0F,
                            this.context.getResources().getString(2131755425), 1, 20);
                    this.textRenderer.drawText((this.isLandscape ? screenScale * -140.0F : -50.0F) + shift,
                            this.isLandscape ? this.gameState.header.y : -this.gameState.bounds.top - 57.0F,
                            this.gameState.status.recordText, 2, 20);
                    // The full header ends the overlay, so nothing may be drawn after this block
                    // in that case.
                    return;
                }

                // Tutorial mode replaces the clock and counters with a single caption.
                if (currentMode == 8) {
                    HeaderLayout header = state.header;
                    float shift = header.direction * (!GameActivity.saveData.mirrored ? -1.1F : 1.0F);
                    this.textRenderer.drawText(shift, landscape ? header.y : -state.bounds.top - 57.0F, "Tutorial", 0, 20);
                    return;
                }
            } else {
                float textY = status.panels[0].y + 50.0F;
                float shift = (!landscape ? GameActivity.saveData.mirrored ? 50 : -50 : 0) - (landscape ? 0 : 80);
                HeaderLayout header = state.header;
                this.textRenderer.drawText(header.x - 19.0F + shift + (landscape ? 0 : 10),
                        landscape ? header.y : textY,
                        this.digitStrings[minutes], 0, (int) ((landscape ? 21 : 20) * textScale));
                header = this.gameState.header;
                this.textRenderer.drawText(header.x + shift + (this.isLandscape ? 0 : 10),
                        this.isLandscape ? header.y : textY,
                        ":", 0, (int) ((this.isLandscape ? 21 : 20) * textScale));
                header = this.gameState.header;
                this.textRenderer.drawText(header.x + 18.0F + shift + (!this.isLandscape ? 10 : 0),
                        this.isLandscape ? header.y : textY,
                        this.digitStrings[secs], 0, (int) ((this.isLandscape ? 21 : 20) * textScale));
                this.textRenderer.drawText((this.isLandscape ? screenScale * 140.0F : 70.0F) + shift,
                        this.isLandscape ? this.gameState.header.y : textY,
                        this.context.getResources().getString(2131755406), 1,
                        (int) ((this.isLandscape ? 21 : 20) * textScale));
                this.textRenderer.drawText((this.isLandscape ? screenScale * 290.0F : 190.0F) + shift,
                        this.isLandscape ? this.gameState.header.y : textY,
                        this.gameState.counterText, 2,
                        (int) ((this.isLandscape ? 21 : 20) * textScale));
            }
        }
    }

    /**
     * The score is stored before its text is rebuilt, and the widget is updated last so it picks
     * up the new text.
     */
    public void setScore(short score) {
        this.gameState.scoreLabel.score = score;
        this.stringBuffer.setLength(0);
        this.stringBuffer.append(this.gameState.scoreLabel.score);
        this.gameState.scoreLabel.scoreText = this.stringBuffer.toString();
        this.gameState.scoreLabel.widget.update();
    }

    public void drawPrompt() {
        float offsetY;
        if (this.isLandscape) {
            offsetY = 0.0F;
        } else {
            // In portrait the prompt text sits lower by 30 scaled units.
            offsetY = -30.0F * screenScale;
        }

        this.spriteBatch.begin(Assets.mainTexture);
        drawStatsFrame(offsetY);
        Card first = this.dragSource.pile.cards[this.dragSource.promptFirstIndex];
        Texture[] buttonRegions = Assets.buttonRegions;
        // The first prompt card takes button 0 with icon 4, the reverse of the result overlay's
        // pairing.
        this.spriteBatch.draw(first.x,
                first.y,
                textScale * 0.75F,
                textScale * 0.75F,
                buttonRegions[0]
        );

        this.spriteBatch.draw(first.x,
                first.y,
                textScale * 0.75F,
                textScale * 0.75F,
                Assets.iconRegions[4]
        );

        Card second = this.dragSource.pile.cards[this.dragSource.promptSecondIndex];
        this.spriteBatch.draw(second.x,
                second.y,
                textScale * 0.75F,
                textScale * 0.75F,
                buttonRegions[1]
        );

        this.spriteBatch.draw(second.x,
                second.y,
                textScale * 0.75F,
                textScale * 0.75F,
                Assets.iconRegions[3]
        );

        this.spriteBatch.end();
        this.textRenderer.drawText(0.0F,
                textScale * -65.5F + offsetY,
                this.context.getResources().getString(2131755381),
                0, 25);
    }

    /**
     * Clears the saved selection before the move is applied.
     */
    public void beginMove(int action) {
        GameActivity.saveData.selection.index = -1;

        int gameNumber = this.gameState.gameNumber;
        this.applyMove(false, gameNumber);
        // Putting the number back keeps the game number the same across applyMove even if the call
        // changes it.
        this.gameState.gameNumber = gameNumber;

        // Outside a bonus round the board is only redrawn, and pendingAction and animating keep
        // their values.
        if (!this.isBonusRound()) {
            this.redrawCurrent();
            return;
        }

        this.pendingAction = action;

        // Action 1 starts a turn at once. Any other action hands the move to auto play.
        if (action == 1) {
            this.beginTurn();
        } else {
            this.autoPlay = true;
        }

        this.animating = true;
    }

    public void onIdle() {
    }

    /**
     * Runs only once progressRatio passes 3. Each completed stack, up to three, turns its reward
     * card face down once and selects the matching pile. Cards already face down are skipped, so
     * repeated calls select nothing again.
     */
    public void flipPendingCards() {
        if (this.progressRatio > 3.0F) {
            if (this.completedStacks > 0) {
                Card card = this.dragSource.pile.cards[this.dragSource.rewardFirstIndex];
                if (card.faceUp) {
                    card.faceUp = false;
                    this.selectPile(0);
                }
            }
            if (this.completedStacks > 1) {
                Card card = this.dragSource.pile.cards[this.dragSource.rewardSecondIndex];
                if (card.faceUp) {
                    card.faceUp = false;
                    this.selectPile(1);
                }
            }
            if (this.completedStacks > 2) {
                Card card = this.dragSource.pile.cards[this.dragSource.rewardThirdIndex];
                if (card.faceUp) {
                    card.faceUp = false;
                    this.selectPile(2);
                }
            }

            // The frame advances whenever the ratio is past 3, even if no card was flipped.
            this.tickFrame(this.frameDelta);
        }
    }

    public void drawLoading() {
        if (this.mode == 1) {
            this.spriteBatch.begin(Assets.mainTexture);
            // The time is truncated before scaling, so the spinner jumps 30 degrees once a second:
            // 2.7 s gives 60 degrees.
            float angle = (int) this.loadingTime * 30;
            GlHolder.gl().glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            this.spriteBatch.drawRotated(0.0F, 0.0F, loadingScale * 0.75F, loadingScale * 0.75F, angle, Assets.spinnerRegion);
            this.spriteBatch.end();
            // The caption sits 45 scaled units from the centre: 30 for the spinner's half height
            // plus 15 of gap.
            this.textRenderer.drawText(0.0F, 40.0F * loadingScale * 0.75F + loadingScale * 15.0F, "loading...", 0, 17);
        }
    }

    /**
     * Writes into the state's single stats record and saves it, so each call overwrites the values
     * from the previous one.
     */
    public void publishStats() {
        GameState state = this.gameState;
        StatsRecord stats = state.stats;
        stats.moves = state.moves;
        stats.undos = state.undos;
        stats.score = state.score;
        stats.hints = state.hints;
        stats.result = state.result;
        stats.gameNumber = state.gameNumber;
        stats.elapsedSeconds = state.status.elapsedSeconds;
        GameActivity.saveData.saveStats(stats);
    }
}
