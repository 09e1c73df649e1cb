/*
 * Draws the table's overlay screens and status texts, and turns touches on the menu-bar buttons
 * into mode changes and actions. drawTable draws a framed panel with a close button, then one of
 * two icon layouts picked by panelType. handleTouch scans the buttons of gameModel.menuBar, arms a
 * button on press and acts on release. drawStatusBar draws the board first, then the timer, moves,
 * score and deal label, or, in match mode, both players' names, progress bars, sparks, avatars and
 * rank art. The methods share isPortrait, screenScale, textScale and blinkOn, which move
 * coordinates and decide which buttons answer touches.
 */
package com.jaltebex.freecell;

import android.view.GestureDetector;
import android.view.View;

import app.display.CardLayout;
import app.display.EventQueue;
import app.display.FloatingText;
import display.Rectangle;
import app.display.SlotSet;
import app.display.StatisticsPanel;
import app.display.Tween;

import engine.BaseRenderer;

import graphics.FontBatch;
import graphics.GlyphFrame;
import graphics.SpriteBatch;
import graphics.TextRenderer;

import javax.microedition.khronos.opengles.GL10;

import app.table.AssetSet;
import app.table.GameAssets;
import app.table.Particle;
import app.table.ParticleEmitter;
import app.table.SlideMenu;
import app.table.ValueTable;

public class BoardView extends BaseRenderer implements View.OnTouchListener, GestureDetector.OnGestureListener
{
    /**
     * Multiplies text sizes in the match-mode status texts and the hit box of menu-bar button 9,
     * so that box grows with the text.
     */
    public static float textScale;
    /**
     * Multiplies portrait x positions and landscape y offsets in every method here, including the
     * -30 shift that drawTable and the slide-menu hit test both use.
     */
    public static float screenScale;
    /**
     * Picks the mode that button 2 returns to from modes 5, 6 and 7: mode 2 when this is 2,
     * otherwise mode 1.
     */
    public int dealMode;
    public int undoCount;
    public float hintTime;
    public boolean canDeal;
    /**
     * Compared here against 1, 2, 5, 6, 7 and 8; these values gate the button actions and choose
     * between the normal and the tutorial status text.
     */
    public int gameMode;
    public float flashTime;
    public int hintIndex2;
    public short tutorialStep;
    public boolean autoPlayOn;
    public boolean autoPlayActive;
    /**
     * While false, toolbar buttons 0 to 4 and button 9 respond; while true, slide-menu entries 5
     * to 8 respond. Any release inside an entry box sets it back to false.
     */
    public boolean blinkOn;
    public boolean autoPlayOn2;
    public boolean canUndo2;
    public boolean fadeAlpha2;
    public boolean fadeStarted;
    GestureDetector gestureDetector;
    public boolean autoPlayEnabled;
    /**
     * Indexed directly by minutes and seconds, so it must hold at least 60 entries.
     */
    String[] digitStrings;
    public int moveCount2;
    private int bonusType;
    private int activeSlots;
    private String lastStatus;
    public float touchY;
    public boolean isEnabled = true;
    private float fadeAlpha = 0.0F;
    private float dragStartY = 0.0F;
    /**
     * Chooses between the portrait and landscape coordinate sets in every method here.
     */
    public boolean isPortrait = false;
    public int hintIndex = 0;
    private boolean hasMoved = false;
    /**
     * 0 draws the three option icons in drawTable, 2 draws the 2x2 mode icons, and any other value
     * draws only the frame.
     */
    private int panelType = 0;
    public boolean autoMoving = false;
    public int animFrame = 0;
    public float scrollX = 0.0F;
    public boolean needsRedraw = false;
    private float animSpeed = 1.0F;
    public boolean dealRequested = false;
    public boolean connectRequested = false;
    public boolean bannerShown = false;
    public int clickCount = 0;
    GameActivity activity;
    FontBatch backdrop;
    SpriteBatch batch;
    FreecellGame gameModel;
    SlotSet slots;
    EventQueue controls;
    public final AssetSet animator2 = new AssetSet();
    public Tween cardMover;
    public StatisticsPanel animator;
    private float[] cardAlphas;
    private float[] cardAlphas2;
    private boolean[] cardFlags;
    private ParticleEmitter bgSprite;
    public final ValueTable background = new ValueTable();
    public FloatingText messageBox;
    private final ParticleEmitter[] buttonSlots = {new ParticleEmitter(), new ParticleEmitter(), new ParticleEmitter()};
    /**
     * Emptied with setLength(0) before each use, so the rating text never carries over earlier
     * content.
     */
    StringBuffer textBuffer;
    TextRenderer textRenderer;

    /**
     * Each batch.begin binds one atlas, so each group of sprites from another atlas gets its own
     * begin/end pair.
     */
    public void drawTable()
    {
        // Vertical offset of the whole panel: 0 in portrait, otherwise -30 * screenScale, for
        // example -45 when screenScale is 1.5.
        float var1;
        if(this.isPortrait)
        {
            var1 = 0.0F;
        }
        else
        {
            var1 = -30.0F * screenScale;
        }
        this.batch.begin(GameAssets.uiAtlas);
        // The centre fill is stretched 30 by 30; the four edge strips at ±152 are stretched along
        // one axis only, so they stay one unit thick.
        this.batch.draw(0.0F, var1, 30.0F, 30.0F, GameAssets.panelFill);
        this.batch.draw(0.0F, var1 + -152.0F, 30.0F, 1.0F, GameAssets.panelFill);
        this.batch.draw(-152.0F, var1, 1.0F, 30.0F, GameAssets.panelFill);
        this.batch.draw(0.0F, var1 + 152.0F, 30.0F, 1.0F, GameAssets.panelFill);
        this.batch.draw(152.0F, var1, 1.0F, 30.0F, GameAssets.panelFill);
        // One corner sprite serves all four corners; negative x or y scales mirror it into place.
        this.batch.draw(-152.0F, var1 + -152.0F, 1.0F, 1.0F, GameAssets.panelCorner);
        this.batch.draw(152.0F, var1 + -152.0F, -1.0F, 1.0F, GameAssets.panelCorner);
        this.batch.draw(-152.0F, var1 + 152.0F, 1.0F, -1.0F, GameAssets.panelCorner);
        this.batch.draw(152.0F, var1 + 152.0F, -1.0F, -1.0F, GameAssets.panelCorner);
        // The close button sits at (150, -150) inside the top-right corner; its icon is drawn at a
        // smaller scale over the backing.
        this.batch.draw(150.0F, var1 + -150.0F, 0.9F, 0.9F, GameAssets.closeButtonBack);
        this.batch.draw(150.0F, var1 + -150.0F, 0.6F, 0.6F, GameAssets.uiIcons[3]);
        this.batch.end();
        switch(this.panelType)
        {
            case 0:
                this.batch.begin(GameAssets.optionAtlas);
                for(int option = 0; option < 3; ++option)
                {
                    // x = 50 + (option - 1.5) * 100 places options 0, 1 and 2 at -100, 0 and 100;
                    // for option 0, 50 + (-1.5 * 100) = -100.
                    this.batch.draw(50.0F + (-1.5F + (float)option) * 100.0F, var1, 0.784F, 0.73499995F, GameAssets.optionIcons[option]);
                }
                this.batch.end();

                // Marker under the currently selected option
                this.batch.begin(GameAssets.uiAtlas);
                // Uses the same x formula as the icons, so the marker lines up under
                // GameActivity.instance.selectedOption, 65 units lower.
                this.batch.draw(50.0F + (-1.5F + GameActivity.instance.selectedOption) * 100.0F, var1 + -65.0F, 0.5F, 0.5F, GameAssets.uiIcons[4]);
                this.batch.end();
                return;

            case 2:
                this.batch.begin(GameAssets.iconAtlasTop);
                for(int column = 0; column < 2; ++column)
                {
                    // x = (column - 1) * 60 + column * 60 gives -60 for column 0 and 60 for column
                    // 1; the top row uses modeIcons[0] and [1].
                    this.batch.draw((column - 1) * 60 + column * 60, var1 - 60.0F, 0.5F, 0.5F, GameAssets.modeIcons[column]);
                }
                this.batch.end();

                // The bottom row comes from another atlas, so it needs its own batch pass; it uses
                // modeIcons[2] and [3], 60 units below centre.
                this.batch.begin(GameAssets.iconAtlasBottom);
                for(int column = 0; column < 2; ++column)
                {
                    this.batch.draw((column - 1) * 60 + column * 60, var1 + 60.0F, 0.5F, 0.5F, GameAssets.modeIcons[column + 2]);
                }
                this.batch.end();
                return;

            default:
                return;
        }
    }

    /**
     * Hit-tests the ten menuBar buttons for one touch. A press only marks a button; the action
     * fires on release if it is still pressed, and every button's pressed flag is cleared on any
     * release. Returns 0 when nothing was hit, 1 when the slide menu is being opened, and 2 when
     * the touch was consumed.
     */
    public int handleTouch(float touchX, float touchY, boolean down)
    {
        // Stays 0 unless a branch below sets it; when several buttons match, the last one checked
        // wins.
        int result = 0;
        for(int index = 0; index < 10; ++index)
        {
            // Index 8 is skipped before the hit test, so the release clearing at the end of the
            // loop does not reach its pressed flag either.
            if(index == 8)
            {
                continue;
            }
            FreecellGame game = gameModel;
            SlideMenu menu = game.menuBar;
            ParticleEmitter button = menu.buttons[index];
            float buttonX = button.x;
            float buttonY = button.y;
            float shiftY = 0.0F;
            // Toolbar hit boxes are 64 by 64 squares centred on each button, unscaled.
            if(index < 5)
            {
                // Toolbar buttons, active while the slide menu is closed
                if(!this.blinkOn && touchX >= buttonX - 32.0F
                   && touchX <= buttonX + 32.0F
                   && touchY >= buttonY - 32.0F
                   && touchY <= buttonY + 32.0F)
                {
                    if(down)
                    {
                        button.pressed = true;
                    }
                    else
                    {
                        switch(index)
                        {
                            case 0:
                                // The action needs the pressed flag from an earlier press inside
                                // the same box; a release alone still consumes the touch.
                                if(button.pressed)
                                {
                                    if(GameActivity.instance.soundEnabled)
                                    {
                                        GameAssets.clickSound.play(0.35F);
                                    }
                                    setMode(6);
                                }
                                result = 2;
                                break;

                            case 1:
                                boolean wasPressed = button.pressed;
                                result = 2;
                                break;

                            case 2:
                                // Outside modes 5, 6 and 7 this toggles via toggleButtons and
                                // returns 1 when blinkOn was false, else 2. In those three modes
                                // it returns to mode 2 or 1 depending on dealMode.
                                if(button.pressed)
                                {
                                    if(GameActivity.instance.soundEnabled)
                                    {
                                        GameAssets.clickSound.play(0.35F);
                                    }
                                    int mode = gameMode;
                                    if(mode != 5 && mode != 6 && mode != 7)
                                    {
                                        if(!this.blinkOn)
                                        {
                                            result = 1;
                                        }
                                        else
                                        {
                                            result = 2;
                                        }
                                        toggleButtons();
                                    }
                                    else
                                    {
                                        if(dealMode == 2)
                                        {
                                            setMode(2);
                                        }
                                        else
                                        {
                                            setMode(1);
                                        }
                                        result = 2;
                                    }
                                }
                                else
                                {
                                    result = 2;
                                }
                                break;

                            case 3:
                                // This button does not check the pressed flag. Only the mode-1
                                // branch sets result; in mode 7 and other modes the touch leaves
                                // it at 0.
                                int mode = gameMode;
                                if(mode != 1)
                                {
                                    if(mode == 7)
                                    {
                                        if(GameActivity.instance.soundEnabled)
                                        {
                                            GameAssets.clickSound.play(0.35F);
                                        }
                                        StatisticsPanel panel = animator;
                                        // Copies the panel's current page into selectedIndex, then
                                        // uses it to look up the win count for that page.
                                        int selected = panel.selectedIndex = panel.page;
                                        // Needs more than two wins for the selected page;
                                        // otherwise a message built from strthreewins is shown,
                                        // started with arguments 0 and 1.2.
                                        if(GameActivity.instance.getWins(selected) > 2)
                                        {
                                            toggleSoundButton();
                                        }
                                        else
                                        {
                                            messageBox.start(0.0F, 1.2F,
                                                    context.getResources()
                                                    .getString(com.jaltebex.freecell.R.string.strthreewins));
                                        }
                                    }
                                }
                                else if(game.moveLogIndex > -1)
                                {
                                    if(!isPortrait)
                                    {
                                        menu.setShown(true);
                                    }
                                    result = 2;
                                }
                                break;

                            case 4:
                                if(button.pressed)
                                {
                                    int currentMode = gameMode;
                                    // finishMove runs only in modes 1 and 2 and only while
                                    // game.autoMoveEnabled is false.
                                    if((currentMode == 2 || currentMode == 1) && !game.autoMoveEnabled)
                                    {
                                        finishMove();
                                    }
                                }
                                result = 2;
                                break;
                        }
                    }
                }
            }
            else if(index == 9)
            {
                if(!this.blinkOn)
                {
                    // Button 9 has a box scaled by textScale: half-width 146.5 * 1.25 and
                    // half-height 50 * 1.25; at textScale 1 that is ±183.125 by ±62.5.
                    double pointX = touchX;
                    double centerX = buttonX;
                    float scale = BoardView.textScale;
                    if(pointX >= centerX - scale * 146.5 * 1.25 && pointX <= centerX + scale * 146.5 * 1.25
                       && touchY >= buttonY - scale * 50.0F * 1.25F && touchY <= buttonY + scale * 50.0F * 1.25F)
                    {
                        if(down)
                        {
                            button.pressed = true;
                        }
                        else if(index == 9 && button.pressed && game.autoFinishing)
                        {
                            if(GameActivity.instance.soundEnabled)
                            {
                                GameAssets.clickSound.play(0.35F);
                            }
                            // autoFinishing is cleared right after starting the auto move, so
                            // later taps do nothing until it is set again.
                            gameModel.startAutoMove();
                            gameModel.autoFinishing = false;
                            result = 2;
                        }
                    }
                }
            }
            else if(this.blinkOn && !game.matchMode)
            {
                // Slide menu entries
                if(!isPortrait)
                {
                    // Landscape moves the hit boxes by the same -30 * screenScale that drawTable
                    // applies to its panel, so they follow the drawn entries.
                    shiftY = screenScale * -30.0F;
                }
                // Entry boxes are 300 by 75; the lower y bound is inclusive and the upper one
                // exclusive.
                if(touchX >= buttonX - 150.0F
                   && touchX <= buttonX + 150.0F
                   && touchY >= buttonY - 37.5F + shiftY
                   && touchY < buttonY + 37.5F + shiftY)
                {
                    if(down)
                    {
                        button.pressed = true;
                    }
                    else
                    {
                        switch(index)
                        {
                            case 5:
                                if(button.pressed)
                                {
                                    // With moves made, the action runs only in mode 1; with a move
                                    // count of 0 or less, finishRound(0, false) runs in any mode.
                                    if(game.moveCount > 0)
                                    {
                                        if(gameMode == 1)
                                        {
                                            if(GameActivity.instance.soundEnabled)
                                            {
                                                GameAssets.clickSound.play(0.35F);
                                            }
                                            gameModel.tapRegion = 0;
                                            toggleSound();
                                        }
                                    }
                                    else
                                    {
                                        finishRound(0, false);
                                    }
                                }
                                result = 2;
                                break;

                            case 6:
                                if(button.pressed)
                                {
                                    if(GameActivity.instance.soundEnabled)
                                    {
                                        GameAssets.clickSound.play(0.35F);
                                    }
                                    setMode(7);
                                }
                                result = 2;
                                break;

                            case 7:
                                // toggleSmallCards runs only in mode 1; in other modes the release
                                // is consumed without an action.
                                if(button.pressed && gameMode == 1)
                                {
                                    if(GameActivity.instance.soundEnabled)
                                    {
                                        GameAssets.clickSound.play(0.35F);
                                    }
                                    toggleSmallCards();
                                }
                                result = 2;
                                break;

                            case 8:
                                result = 2;
                                break;
                        }
                        // Any release inside an entry box sets blinkOn to false, even when that
                        // entry did nothing, so later touches go back to the toolbar.
                        this.blinkOn = false;
                    }
                }
            }
            // This runs after the switch, so each handler has read its button's pressed flag
            // before it is cleared. A press that slides off and is released elsewhere therefore
            // never fires later.
            if(!down)
            {
                gameModel.menuBar.buttons[index].pressed = false;
            }
        }
        return result;
    }

    public void drawStatusBar()
    {
        // The board is drawn first, so every text and sprite below is layered on top of it.
        drawBoard();
        float elapsed = gameModel.playerBoard.elapsed;
        // A negative elapsed time is shown as 00:00.
        if(elapsed < 0.0F)
        {
            elapsed = 0.0F;
        }
        // Hours are dropped: for 3725 seconds, 3725 % 3600 = 125, giving 2 minutes, and 3725 % 60
        // = 5 seconds.
        int minutes = (int)(elapsed % 3600.0F / 60.0F);
        int seconds = (int)(elapsed % 60.0F);
        // Keeps the minutes index within the digitStrings range.
        if(minutes >= 60)
        {
            minutes = 0;
        }
        // Kept for tinting the spark sprites later.
        GL10 gl = GlContext.getGl();
        FreecellGame game = gameModel;
        if(!game.matchMode)
        {
            int mode = gameMode;
            float flip = -1.1F;
            if(mode != 8)
            {
                SlideMenu rightMenu = game.headerBar;
                // The header offset is panelWidth for right-handed play, else -1.1 times it; a
                // width of 100 gives +100 or -110.
                float offsetX = rightMenu.panelWidth * (GameActivity.instance.rightHanded ? 1.0F : flip);
                // Minutes, colon and seconds sit at baseX - 19, baseX and baseX + 18. Landscape
                // adds 10 and places the row 57 below the negated menuBar.bottomY instead of at
                // headerBar.menuY.
                textRenderer.drawText(rightMenu.baseX - 19.0F + offsetX + (isPortrait ? 0 : 10),
                        isPortrait ? rightMenu.menuY : -game.menuBar.bottomY - 57.0F, digitStrings[minutes], 0, 20);
                textRenderer.drawText(gameModel.headerBar.baseX + offsetX + (isPortrait ? 0 : 10),
                        isPortrait ? gameModel.headerBar.menuY : -gameModel.menuBar.bottomY - 57.0F, ":", 0, 20);
                textRenderer.drawText(gameModel.headerBar.baseX + 18.0F + offsetX + (isPortrait ? 0 : 10),
                        isPortrait ? gameModel.headerBar.menuY : -gameModel.menuBar.bottomY - 57.0F, digitStrings[seconds], 0, 20);
                // Move and score labels and values use fixed landscape x positions, or portrait
                // positions scaled by screenScale; all of them get the same handedness offset.
                textRenderer.drawText((isPortrait ? screenScale * 140.0F : 70.0F) + offsetX,
                        isPortrait ? gameModel.headerBar.menuY : -gameModel.menuBar.bottomY - 57.0F,
                        context.getResources().getString(com.jaltebex.freecell.R.string.strMove), 1, 20);
                textRenderer.drawText((isPortrait ? screenScale * 290.0F : 190.0F) + offsetX,
                        isPortrait ? gameModel.headerBar.menuY : -gameModel.menuBar.bottomY - 57.0F,
                        gameModel.moveCountText, 2, 20);
                textRenderer.drawText((isPortrait ? screenScale * -300.0F : -170.0F) + offsetX,
                        isPortrait ? gameModel.headerBar.menuY : -gameModel.menuBar.bottomY - 57.0F,
                        context.getResources().getString(com.jaltebex.freecell.R.string.strScore), 1, 20);
                textRenderer.drawText((isPortrait ? screenScale * -140.0F : -50.0F) + offsetX,
                        isPortrait ? gameModel.headerBar.menuY : -gameModel.menuBar.bottomY - 57.0F,
                        gameModel.playerBoard.scoreText, 2, 20);
                FreecellGame current = gameModel;
                int dealType = current.dealType;
                // dealType selects the deal label: 0 for a random deal, 1 for a winning deal,
                // any other value shows none.
                if(dealType == 0)
                {
                    // The deal label's y does not depend on orientation. In landscape its x is
                    // ±31.6 flipped by handedness, and its alignment argument is 2 only in
                    // landscape when right-handed.
                    textRenderer.drawText(isPortrait ? screenScale * -310.0F : (!GameActivity.instance.rightHanded ? 1 : -1) * 31.6F,
                            -current.menuBar.bottomY - 57.0F,
                            context.getResources().getString(com.jaltebex.freecell.R.string.strRandomdeal),
                            isPortrait || !GameActivity.instance.rightHanded ? 1 : 2, 19);
                }
                else if(dealType == 1)
                {
                    textRenderer.drawText(isPortrait ? screenScale * -310.0F : (!GameActivity.instance.rightHanded ? 1 : -1) * 31.6F,
                            -current.menuBar.bottomY - 57.0F,
                            context.getResources().getString(com.jaltebex.freecell.R.string.strWinningdeal),
                            isPortrait || !GameActivity.instance.rightHanded ? 1 : 2, 19);
                }
            }
            else if(mode == 8)
            {
                // Mode 8 shows only the "Tutorial" text, at the handedness offset.
                SlideMenu rightMenu = game.headerBar;
                float offsetX = rightMenu.panelWidth * (GameActivity.instance.rightHanded ? 1.0F : flip);
                textRenderer.drawText(offsetX, isPortrait ? rightMenu.menuY : -game.menuBar.bottomY - 57.0F, "Tutorial", 0, 20);
            }
        }
        else
        {
            // In match mode the timer and move count follow the player's first layout. textY is
            // originY + 50 in portrait or + 65 * screenScale in landscape.
            float layoutY = game.playerBoard.layouts[0].originY;
            boolean portrait = isPortrait;
            float textY = layoutY + (portrait ? 50.0F : screenScale * 65.0F);
            // Portrait gives 0; landscape gives ±50 by handedness minus 80, so -30 when
            // right-handed and -130 when left-handed.
            float offsetX = (!portrait ? GameActivity.instance.rightHanded ? 50 : -50 : 0) - (portrait ? 0 : 80);
            SlideMenu rightMenu = game.headerBar;
            textRenderer.drawText(rightMenu.baseX - 19.0F + offsetX + (portrait ? 0 : 10), portrait ? rightMenu.menuY : textY,
                    digitStrings[minutes], 0, (int)((portrait ? 21 : 20) * textScale));
            textRenderer.drawText(gameModel.headerBar.baseX + offsetX + (isPortrait ? 0 : 10),
                    isPortrait ? gameModel.headerBar.menuY : textY, ":", 0, (int)((isPortrait ? 21 : 20) * textScale));
            textRenderer.drawText(gameModel.headerBar.baseX + 18.0F + offsetX + (isPortrait ? 0 : 10),
                    isPortrait ? gameModel.headerBar.menuY : textY, digitStrings[seconds], 0, (int)((isPortrait ? 21 : 20) * textScale));
            textRenderer.drawText((isPortrait ? screenScale * 140.0F : 70.0F) + offsetX, isPortrait ? gameModel.headerBar.menuY : textY,
                    context.getResources().getString(com.jaltebex.freecell.R.string.strMove), 1,
                    (int)((isPortrait ? 21 : 20) * textScale));
            textRenderer.drawText((isPortrait ? screenScale * 290.0F : 190.0F) + offsetX, isPortrait ? gameModel.headerBar.menuY : textY,
                    gameModel.moveCountText, 2, (int)((isPortrait ? 21 : 20) * textScale));
        }
        FreecellGame versus = gameModel;
        if(versus.matchMode)
        {
            CardLayout menuBar = versus.playerBoard.layouts[0];
            float leftX = menuBar.originX;
            float rightX = versus.opponentBoard.layouts[0].originX;
            float baseY = menuBar.originY;
            boolean portrait = isPortrait;
            // Names sit at the same height as the match timer; the bars sit 90 above baseY in
            // portrait or 115 * screenScale in landscape.
            float nameY = baseY + (portrait ? 50.0F : screenScale * 65.0F);
            float barY = (portrait ? 90.0F : 115.0F * screenScale) + baseY;
            float offsetX;
            // Unlike the timer offset, this one has no -80 term: landscape gives only ±50 by
            // handedness.
            if(!portrait)
            {
                offsetX = GameActivity.instance.rightHanded ? 50 : -50;
            }
            else
            {
                offsetX = 0.0F;
            }
            float leftNameX = leftX + 31.0F + offsetX;
            textRenderer.drawText(leftNameX, nameY, GameAssets.localPlayer.name, 1, 17);
            float rightNameX = rightX - 31.0F + offsetX;
            textRenderer.drawText(rightNameX, nameY, GameAssets.remotePlayer.name, 2, 17);
            if(isPortrait)
            {
                this.textBuffer.setLength(0);
                // Integer division shows the rating in tens, for example 1234 becomes 123.
                this.textBuffer.append(GameActivity.instance.getRating() / 10);
                textRenderer.drawText(leftNameX, baseY, this.textBuffer.toString(), 1, 20);
                textRenderer.drawText(rightNameX, baseY, gameModel.opponentBoard.ratingText, 2, 20);
            }

            // Progress bars of both players
            this.batch.begin(GameAssets.uiAtlas);
            // Two end caps at ±340 in landscape, or ±310 * screenScale in portrait, mirrored by a
            // -1 x scale, frame a track 680 or 620 wide.
            this.batch.drawAligned((isPortrait ? screenScale * -310.0F : -340.0F) + offsetX, barY, 1.0F, 1.0F, 2, GameAssets.barCap);
            this.batch.drawAligned((isPortrait ? screenScale * 310.0F : 340.0F) + offsetX, barY, -1.0F, 1.0F, 2, GameAssets.barCap);
            this.batch.draw(offsetX, barY, isPortrait ? screenScale * 620.0F : 680.0F, 1.0F, GameAssets.barTrack);
            boolean portraitBars = isPortrait;
            float halfWidth = portraitBars ? screenScale * 310.0F : 340.0F;
            int leftHeight = gameModel.playerBoard.totalHeight;
            // Fill = halfWidth * h / max(h, 540): at h = 270 it covers half of halfWidth; from 540
            // upward the ratio is 1, so the bar is full.
            float leftFill = halfWidth * (leftHeight / (leftHeight <= 540 ? 540.0F : leftHeight));
            // The spark position uses h / 540 without the cap, so above 540 it passes the bar end:
            // h = 810 gives 1.5 * 340 = 510 in landscape.
            float leftSparkX = (portraitBars ? screenScale * 310.0F : 340.0F) * (leftHeight / 540.0F);
            // The player's fill starts at the left cap; the opponent's fill below starts at the
            // right cap, so both grow toward the middle.
            this.batch.drawAligned((portraitBars ? screenScale * -310.0F : -340.0F) + offsetX, barY, leftFill, 1.0F, 1, GameAssets.leftBarFill);
            boolean portraitRight = isPortrait;
            float rightHalfWidth = portraitRight ? screenScale * 310.0F : 340.0F;
            int rightHeight = gameModel.opponentBoard.totalHeight;
            float rightFill = rightHalfWidth * (rightHeight / (rightHeight <= 540 ? 540.0F : rightHeight));
            float rightSparkX = (portraitRight ? screenScale * 310.0F : 340.0F) * (rightHeight / 540.0F);
            this.batch.drawAligned((portraitRight ? screenScale * 310.0F : 340.0F) + offsetX, barY, rightFill, 1.0F, 2, GameAssets.rightBarFill);
            // The versus icon is drawn over the middle of the track, one unit above it.
            this.batch.draw(offsetX, barY + 1.0F, 0.7F, 0.7F, GameAssets.versusIcon);
            this.batch.end();
            if(gameModel.playerBoard.sparks.active)
            {
                // Each of the 10 particles is tinted with its life value on all four channels, so
                // it fades as life falls.
                for(int sparkIndex = 0; sparkIndex < 10; ++sparkIndex)
                {
                    Particle particle = gameModel.playerBoard.sparks.particles[sparkIndex];
                    float particleX = particle.posX;
                    float particleY = particle.posY;
                    float life = particle.life;
                    float size = particle.size;
                    int colorIndex = particle.colorIndex;
                    gl.glColor4f(life, life, life, life);
                    this.batch.draw((isPortrait ? screenScale * -310.0F : -340.0F) + leftSparkX + particleX + offsetX, barY + particleY,
                            size, size, GameAssets.leftSparks[colorIndex]);
                    this.batch.end();
                }
            }
            if(gameModel.opponentBoard.sparks.active)
            {
                for(int sparkIndex = 0; sparkIndex < 10; ++sparkIndex)
                {
                    Particle particle = gameModel.opponentBoard.sparks.particles[sparkIndex];
                    // The opponent's particle x is negated so its sparks mirror the player's,
                    // moving away from the right-hand bar end.
                    float particleX = -particle.posX;
                    float particleY = particle.posY;
                    float life = particle.life;
                    float size = particle.size;
                    int colorIndex = particle.colorIndex;
                    gl.glColor4f(life, life, life, life);
                    this.batch.draw((isPortrait ? screenScale * 310.0F : 340.0F) - rightSparkX + particleX + offsetX, barY + particleY,
                            size, size, GameAssets.rightSparks[colorIndex]);
                    this.batch.end();
                }
            }
            // Resets the tint to opaque white so the score texts and avatars that follow are not
            // faded.
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            // Scores are drawn 8 units inside each player's origin, level with the bars.
            textRenderer.drawText(leftX - 8.0F + offsetX, barY, gameModel.playerBoard.scoreText, 1, 20);
            textRenderer.drawText(8.0F + rightX + offsetX, barY, gameModel.opponentBoard.scoreText, 2, 20);

            // Player avatars
            this.batch.begin(GameAssets.avatarAtlas);
            GlyphFrame[] avatars = GameAssets.avatars;
            // Each avatar is picked by that player's avatarIndex and drawn at the player's name
            // height.
            this.batch.draw(leftX + offsetX, nameY, 0.8F, 0.8F, avatars[GameAssets.localPlayer.avatarIndex]);
            this.batch.draw(rightX + offsetX, nameY, 0.8F, 0.8F, avatars[GameAssets.remotePlayer.avatarIndex]);
            this.batch.end();
            if(isPortrait)
            {
                // Rank frames, level badges and stars of both players
                this.batch.begin(GameAssets.rankAtlas);
                float localScale = gameModel.playerBoard.layouts[0].scale;
                int localPoints = GameActivity.instance.getRankPoints();
                int maxPoints = 1499;
                // Points are capped at 1499 before % 100, so progress stays in 0 to 99 and
                // progress / 25 picks one of 4 frames.
                int localProgress = (localPoints > 1499 ? 1499 : localPoints) % 100;
                // Tier uses the uncapped points and is capped at 2 where it is used; 1260 points
                // gives progress 60, tier 2 and frame 2 + 8 = 10.
                int localTier = localPoints / 500;
                CardLayout localFrame = gameModel.playerBoard.layouts[0];
                this.batch.draw(localFrame.originX + offsetX, localFrame.originY, localScale, localScale,
                        GameAssets.rankFrames[localProgress / 25 + (localTier > 2 ? 2 : localTier) * 4]);
                PlayerBoard localBoard = gameModel.playerBoard;
                CardLayout localBadge = localBoard.layouts[0];
                // The badge index is bonusIndex plus tier * 10, drawn 12 scaled units below the
                // frame.
                this.batch.draw(localBadge.originX + offsetX, localBadge.originY - 12.0F * localScale, localScale, localScale,
                        GameAssets.levelBadges[localBoard.bonusIndex + (localTier > 2 ? 2 : localTier) * 10]);
                // Only active star sprites are drawn, up to 5; their image is chosen by tier.
                for(int star = 0; star < 5; ++star)
                {
                    Rectangle starSprite = gameModel.playerBoard.layouts[0].cards[star];
                    if(starSprite.active)
                    {
                        float starX = starSprite.posX;
                        float starY = starSprite.posY;
                        float starScale = starSprite.scale;
                        this.batch.draw(starX + offsetX, starY, starScale, starScale, GameAssets.starIcons[localTier > 2 ? 2 : localTier]);
                    }
                }
                PlayerBoard remoteBoard = gameModel.opponentBoard;
                // The opponent's frame, badge and stars are computed from winCount in the same way
                // as the player's rank points.
                int remotePoints = remoteBoard.winCount;
                int remoteProgress = (remotePoints <= 1499 ? remotePoints : maxPoints) % 100;
                int remoteTier = remotePoints / 500;
                CardLayout remoteFrame = remoteBoard.layouts[0];
                float remoteScale = remoteFrame.scale;
                this.batch.draw(remoteFrame.originX + offsetX, remoteFrame.originY, remoteScale, remoteScale,
                        GameAssets.rankFrames[remoteProgress / 25 + (remoteTier > 2 ? 2 : remoteTier) * 4]);
                PlayerBoard remoteBadgeBoard = gameModel.opponentBoard;
                CardLayout remoteBadge = remoteBadgeBoard.layouts[0];
                this.batch.draw(remoteBadge.originX + offsetX, remoteBadge.originY - 12.0F * remoteScale, remoteScale, remoteScale,
                        GameAssets.levelBadges[remoteBadgeBoard.bonusIndex + (remoteTier > 2 ? 2 : remoteTier) * 10]);
                for(int star = 0; star < 5; ++star)
                {
                    Rectangle starSprite = gameModel.opponentBoard.layouts[0].cards[star];
                    if(starSprite.active)
                    {
                        float starX = starSprite.posX;
                        float starY = starSprite.posY;
                        float starScale = starSprite.scale;
                        this.batch.draw(starX + offsetX, starY, starScale, starScale, GameAssets.starIcons[remoteTier > 2 ? 2 : remoteTier]);
                    }
                }
                this.batch.end();
            }
        }
    }
}
