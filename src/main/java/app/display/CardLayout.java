/*
 * Places up to five card sprites around an origin for a sequence index. sequenceIdx % 500 picks a
 * band of one to four cards, and index 1500 places all five. setLayout and setLayoutFallback set
 * the origin and scale, then call layoutCards, which clears every card before placing the active
 * ones. updateCardY later re-applies only the y values from the current origin and scale.
 */
package app.display;

import app.table.ParticleEmitter;

public class CardLayout {
    public final CardSprite[] cards = new CardSprite[5];
    public final ParticleEmitter[] markers = new ParticleEmitter[2];
    public float originX, originY;  // 布局原点
    /**
     * Alternate x origin: each placed card's altX is offset from it by the same amount as its posX
     * is from originX.
     */
    public float altOriginX;
    public float scale = 1f;

    public CardLayout() {
        for (int i = 0; i < 2; i++) markers[i] = new ParticleEmitter();
        for (int i = 0; i < 5; i++) cards[i] = new CardSprite();
    }

    /**
     * Moves only y, and only for the cards the band makes active; steps 0 to 99 change nothing.
     * For example, index 1250 gives step 250, so cards 0 and 1 move to originY + 87.5 * scale.
     */
    public void updateCardY(int sequenceIdx) {
        int step = sequenceIdx % 500;
        if (step >= 100 && step < 200) {
            cards[0].posY = originY + scale * 92.5F;
        } else if (step >= 200 && step < 300) {
            for (int _i = 0; _i < 2; _i++) cards[_i].posY = originY + scale * 87.5F;
        } else if (step >= 300 && step < 400) {
            for (int _i = 0; _i < 3; _i++) cards[_i].posY = originY + scale * 82.5F;
        } else if (step >= 400 && step < 500) {
            for (int _i = 0; _i < 4; _i++) cards[_i].posY = originY + scale * 87.5F;
        }
        // 1500 % 500 is 0, so no band above applies, and this sets all five cards.
        if (sequenceIdx == 1500) {
            for (int i = 0; i < 5; i++) cards[i].posY = originY + scale * 87.5F;
        }
    }

    public void layoutCards(int step, int sequenceIdx) {
        // Clearing first leaves cards from an earlier, wider layout inactive.
        for (int i = 0; i < 5; i++) cards[i].reset();
        if (step >= 100 && step < 200) {
            cards[0].active = true;
            cards[0].posX = originX;
            cards[0].altX = altOriginX;
            cards[0].posY = originY + scale * 92.5F;
            cards[0].scale = scale * 0.515F;
        } else if (step >= 200 && step < 300) {
            // 2 cards side by side
            for (int i = 0; i < 2; i++) {
                cards[i].active = true;
                cards[i].scale = scale * 0.5F;
                // With scale 1, card 0 gets x offset -28 and card 1 gets 27: ±27.5 around the
                // origin, then shifted 0.5 to the left.
                cards[i].posX = originX + (i * 55 - 27.5F) * scale - 0.5F;
                cards[i].altX = altOriginX + (i * 55 - 27.5F) * scale - 0.5F;
                cards[i].posY = originY + scale * 87.5F;
            }
        } else if (step >= 300 && step < 400) {
            // 3 cards in row
            for (int i = 0; i < 3; i++) {
                cards[i].active = true;
                cards[i].scale = scale * 0.4375F;
                cards[i].posX = originX + (i - 1) * 41.5F * scale - 0.5F;
                cards[i].altX = altOriginX + (i - 1) * 41.5F * scale - 0.5F;
                cards[i].posY = originY + scale * 82.5F;
            }
        } else if (step >= 400 && step < 500) {
            // 4 cards in row
            for (int i = 0; i < 4; i++) {
                cards[i].active = true;
                cards[i].scale = scale * 0.375F;
                // At scale 1 the offsets are -47.25, -15.75, 15.75 and 47.25 before the 0.5 shift,
                // symmetric around the origin.
                cards[i].posX = originX + scale * ((i - 2) * 31.5F + 15.75F) - 0.5F;
                cards[i].altX = altOriginX + scale * ((i - 2) * 31.5F + 15.75F) - 0.5F;
                cards[i].posY = originY + scale * 87.5F;
            }
        }
        // If final sequence (1500), layout 5 cards
        if (sequenceIdx == 1500) {
            for (int i = 0; i < 5; i++) {
                cards[i].active = true;
                cards[i].scale = scale * 0.35F;
                // (i - 2.5) * 27 + 13.5 gives -54, -27, 0, 27 and 54 for the five cards.
                cards[i].posX = originX + scale * ((i - 2.5F) * 27.0F + 13.5F) - 0.5F;
                cards[i].altX = altOriginX + scale * ((i - 2.5F) * 27.0F + 13.5F) - 0.5F;
                cards[i].posY = originY + scale * 87.5F;
            }
        }
    }

    public void setLayout(int sequenceIdx, float centerX, float centerY, float scaleVal) {
        int step = sequenceIdx % 500;
        originX = centerX;
        // Bands from step 100 up sit 77 above centerY; steps 0 to 99 sit 68 above. For index 1500
        // the step is 0, so centerY 0 gives -68 and then -74.
        float offset = step >= 100 ? 77.0F : 68.0F;
        originY = centerY - offset;
        if (sequenceIdx == 1500) originY -= 6.0F;
        scale = scaleVal;
        layoutCards(step, sequenceIdx);
    }

    public void setLayoutFallback(int sequenceIdx, float centerX, float centerY) {
        int step = sequenceIdx % 500;
        originX = centerX;
        float offset = step >= 100 ? 78.0F : 70.0F;
        originY = centerY - offset;
        if (sequenceIdx == 1500) originY -= 8.0F;
        // Uses a fixed scale instead of a caller value; the offsets are 78 or 70, with 8 more for
        // index 1500.
        scale = 0.27F;
        layoutCards(step, sequenceIdx);
    }
}
