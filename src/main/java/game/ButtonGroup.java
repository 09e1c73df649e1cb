/*
 * Registers every touch slot of the screen once, in the constructor, and keeps the index addSlot
 * returns for each one. The public int fields are those indices, and several names can point to
 * the same slot. Ids count up from 1, so no slot gets the id 0 that marks an unused slot. Each
 * slot starts at (0, 0) until layoutPortrait or layoutLandscape places it, and refresh disables
 * them all so the panels can enable only what they show.
 */
package game;

import app.display.TouchManager;

import com.jaltebex.freecell.GameBoardView;

/**
 * The touch slots of the screen and the indices GameBoardView reads them by. Names that stand for
 * the same button share one slot: the board area is also the menu button, and each panel's
 * buttons carry the names of the panel and of its drawing.
 */
public class ButtonGroup {
    /**
     * Owns every slot; each index field below is a position in this manager.
     */
    public final TouchManager touchInput = new TouchManager();

    // the whole board: presses, drags and releases on the table, the lists and the menu
    public final int primary, menuButton, mainItem, menuGroup, toolbar, idle;
    // versus menu: resign and continue; the tutorial's two buttons
    public final int altItem, resignButton, firstLabelIndex, menuPanel;
    public final int extraItem, continueButton, secondLabelIndex, menuButtons;
    // new game confirm (toggleNewGameConfirm, drawNewGameConfirm)
    public final int newGameConfirm, confirmPanel;
    public final int newGameCancel, confirmButtons;
    public final int help, newGame;
    // restart confirm (toggleRestartConfirm, drawRestartConfirm)
    public final int restartConfirm;
    public final int restartCancel;
    // update dialog (toggleUpdateDialog, drawUpdateDialog)
    public final int updateDialogButton;
    // more games panel (drawMoreGamesPanel)
    public final int leftButton, left;
    public final int rightButton, right;
    public final int previewButton, openStoreButton;
    // result screens (modes 3 and 4)
    public final int resultFirstButton;
    public final int resultSecondButton;
    public final int rewardFirstButton;
    public final int rewardSecondButton;
    public final int rewardThirdButton;
    public final int facebookButton;
    // style dial of the options (toggleStylePanel, handleStylePanel)
    public final int dialButton, helpGroup;
    // statistics reset confirm (mode 7, drawResetPrompt)
    public final int confirmButton, firstOptionIndex;
    public final int cancelButton, secondOptionIndex;
    public final int menuShade;

    public ButtonGroup() {
        int id = 1;
        // The board slot and the style dial are the two 2000-unit boxes. layout never moves them,
        // so they stay on (0, 0), the centre of the board in the camera that Font sets up.
        primary = touchInput.addSlot(id++, 0, 0, 0, 2000, 2000);
        menuButton = mainItem = menuGroup = toolbar = idle = primary;
        // Each chained assignment stores one slot index under every one of its names, so enabling
        // or moving any name affects all the others. Slots that belong to the same panel share the
        // second argument of addSlot, which runs from 1 to 8.
        altItem = resignButton = firstLabelIndex = menuPanel = touchInput.addSlot(id++, 1, 0, 0, 150, 37.5f);
        extraItem = continueButton = secondLabelIndex = menuButtons = touchInput.addSlot(id++, 1, 0, 0, 150, 37.5f);
        newGameConfirm = confirmPanel = touchInput.addSlot(id++, 2, 0, 0, 50, 50);
        newGameCancel = confirmButtons = touchInput.addSlot(id++, 2, 0, 0, 50, 50);
        help = touchInput.addSlot(id++, 2, 0, 0, 50, 50);
        newGame = touchInput.addSlot(id++, 2, 0, 0, 50, 50);
        restartConfirm = touchInput.addSlot(id++, 3, 0, 0, 50, 50);
        restartCancel = touchInput.addSlot(id++, 3, 0, 0, 50, 50);
        updateDialogButton = touchInput.addSlot(id++, 4, 0, 0, 50, 50);
        leftButton = left = touchInput.addSlot(id++, 5, 0, 0, 50, 50);
        rightButton = right = touchInput.addSlot(id++, 5, 0, 0, 50, 50);
        previewButton = openStoreButton = touchInput.addSlot(id++, 5, 0, 0, 60, 60);
        resultFirstButton = touchInput.addSlot(id++, 6, 0, 0, 60, 60);
        resultSecondButton = touchInput.addSlot(id++, 6, 0, 0, 60, 60);
        rewardFirstButton = touchInput.addSlot(id++, 6, 0, 0, 40, 40);
        rewardSecondButton = touchInput.addSlot(id++, 6, 0, 0, 40, 40);
        rewardThirdButton = touchInput.addSlot(id++, 6, 0, 0, 40, 40);
        facebookButton = touchInput.addSlot(id++, 6, 0, 0, 50, 50);
        dialButton = helpGroup = touchInput.addSlot(id++, 7, 0, 0, 2000, 2000);
        confirmButton = firstOptionIndex = touchInput.addSlot(id++, 8, 0, 0, 50, 50);
        cancelButton = secondOptionIndex = touchInput.addSlot(id++, 8, 0, 0, 50, 50);
        // This reuses the continue slot instead of adding a new one, so it moves and toggles
        // together with extraItem.
        menuShade = menuButtons;
    }

    /**
     * Every slot starts disabled; setMode and the panels enable the ones they show.
     */
    public void refresh() {
        touchInput.resetAll();
    }

    public void layoutPortrait() {
        layout(0.0f);
    }

    public void layoutLandscape() {
        // the panels sit 30 scaled units higher in landscape, as drawDialogFrame draws them
        layout(-30.0f * GameBoardView.screenScale);
    }

    /**
     * Places the slots where the screen draws their buttons: the two-button prompts inside the
     * 40 x 30 frame of drawDialogFrame, the result buttons under the stars.
     */
    private void layout(float offsetY) {
        // The y axis grows downward, so a positive y lies below the centre. For example, with a
        // textScale of 1.2, newGameConfirm lands at (-96, 72 + offsetY) and newGameCancel at (96,
        // 72 + offsetY).
        float s = GameBoardView.textScale;
        // These two, help, the result buttons and the bottom button use fixed units, not
        // textScale, so they do not move as the text grows.
        touchInput.setPosition(altItem, 0, -50 + offsetY);
        touchInput.setPosition(extraItem, 0, 50 + offsetY);
        touchInput.setPosition(newGameConfirm, -80 * s, 60 * s + offsetY);
        touchInput.setPosition(newGameCancel, 80 * s, 60 * s + offsetY);
        touchInput.setPosition(help, 150, -150 + offsetY);
        touchInput.setPosition(newGame, 0, 130 * s + offsetY);
        // The restart and reset prompts use the same ±80 * s pair as the new-game prompt, so their
        // slots lie on top of one another.
        touchInput.setPosition(restartConfirm, -80 * s, 60 * s + offsetY);
        touchInput.setPosition(restartCancel, 80 * s, 60 * s + offsetY);
        touchInput.setPosition(updateDialogButton, 0, 60 * s + offsetY);
        touchInput.setPosition(leftButton, -130 * s, 40 * s + offsetY);
        touchInput.setPosition(rightButton, 130 * s, 40 * s + offsetY);
        touchInput.setPosition(previewButton, 0, 40 * s + offsetY);
        touchInput.setPosition(resultFirstButton, -150, 200 + offsetY);
        touchInput.setPosition(resultSecondButton, 150, 200 + offsetY);
        // The first and third reward slots scale only their x by screenScale, and their offsets
        // differ (-200 against 220); the middle one stays at x 0.
        touchInput.setPosition(rewardFirstButton, -200 * GameBoardView.screenScale, -230 + offsetY);
        touchInput.setPosition(rewardSecondButton, 0, -250 + offsetY);
        touchInput.setPosition(rewardThirdButton, 220 * GameBoardView.screenScale, -230 + offsetY);
        touchInput.setPosition(facebookButton, 0, 300 + offsetY);
        touchInput.setPosition(confirmButton, -80 * s, 60 * s + offsetY);
        touchInput.setPosition(cancelButton, 80 * s, 60 * s + offsetY);
    }
}
