/*
 * Loads the game's sounds, its music and every texture region it draws, and keeps them all in
 * static fields so any code can reach them. The calls must come in order. loadSounds builds the
 * SoundPool. load(context) then fills the pool and builds the music and the pause handler.
 * loadTextures runs on the GL thread to upload the atlases and cut regions from them.
 * reloadTextures later uploads the same atlases again. Many texture fields point to one atlas
 * object, and many sound fields to one SoundEffect, so whatever one name reaches, the others reach
 * too.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.SoundPool;

import app.display.ImageHolder;

import audio.AudioPauseHandler;
import audio.MusicPlayer;
import audio.SoundEffect;

import com.google.android.gms.common.images.ImageManager;
import com.jaltebex.freecell.GameActivity;

import core.GameContext;

import graphics.Texture;
import graphics.TextureAtlas;

import java.io.IOException;

/**
 * Every texture, region, sound and the music of the game, held in statics. The art is a
 * placeholder: textures/sheet.png holds all regions as plain shapes, and every texture field
 * the screen binds is that one sheet, except the two background sheets.
 */
public class Assets {
    /**
     * After loadTextures, every field here except the two background atlases is the same object as
     * sheet, so reloading sheet refreshes all of them.
     */
    public static TextureAtlas altBackgroundSheet, atlas, avatarTexture, backgroundSheet, badgeTexture,
            boardBackground, iconTexture, mainTexture, optionTexture, pageTextureBottom, pageTextureTop,
            panelTexture, particleTexture, previewTexture, rankTexture, spriteSheet, titleBackground,
            uiTexture;

    /**
     * Each region keeps a reference to its atlas, so it always draws from whatever GL texture that
     * atlas currently holds.
     */
    public static Texture arrow, backdrop, badge, banner, barBadge, barCap, barFillLeft, barFillRight,
            barRegion, barTrack, cardSlot, confettiRegion, corner, heldFrameTop, heldFrameBottom, heldFrameMiddle, divider,
            drawRegion, glow, glowRegion, hintDot, hintOutline, infoIcon, infoPanel, matchHighlight, loseRegion,
            panel, panelBackground, panelCorner, panelFill, panelRegion, particleUnit, roundButton, shade,
            shadeRegion, sparkRegion, spinnerRegion, cardShadow, starRegion, titleBar, titleLogo,
            winRegion;

    /**
     * loadTextures allocates these arrays before the cut calls fill them, and their lengths bound
     * the indices a caller may use: cardFaces has 52, levelRegions and rankDigits 30, avatars 237.
     */
    public static Texture[] arrowIcons, avatars, backgroundRegions, buttonIcons, buttonRegions, cardFaces,
            foundationSlots, frames, highlights, iconRegions, icons, leftSparkFrames, levelRegions, markers,
            optionIcons, pageIcons, pipRegions, previews, rankBadges, rankBars, rankDigits, rankRegions,
            rankStars, radioIcons, rightSparkFrames, soundIcons, undoIcons;

    /**
     * After load, every one of these fields is the same SoundEffect, so they all play the same
     * sound id.
     */
    public static SoundEffect clickSound, moveSound, winSound, loseSound, undoSound, starSound,
            autoMoveSound, cancelSound, dealSound, returnSound;
    /**
     * Ten entries, all the same SoundEffect after load.
     */
    public static SoundEffect[] chainSounds;
    public static MusicPlayer music;
    /**
     * Null until load runs; it pauses and frees both the pool and the music.
     */
    public static AudioPauseHandler pauseHandler;
    /** Cleared before load(context) and set when it is done; the start-up waits for it. */
    public static boolean soundsLoaded;

    /** The player's profile and the opponent's. */
    public static final ImageHolder profile = new ImageHolder();
    /**
     * The two holders are final and created once, so only their contents change and never the
     * objects themselves.
     */
    public static final ImageHolder remoteProfile = new ImageHolder();
    public static ImageManager imageManager;
    /**
     * load replaces both fields with new objects: a new FontInfo has a null name and a new Session
     * has id 0.
     */
    public static FontInfo font;
    public static Session session;

    /**
     * Null until loadSounds runs; load and the pause handler both depend on it.
     */
    private static SoundPool soundPool;
    /**
     * The atlas that cut slices from; it is null until loadTextures, so cut and reloadTextures
     * need that call first.
     */
    private static TextureAtlas sheet;

    /** The name of the font in use. */
    public static class FontInfo {
        public String name;
    }

    /** The running session; its id goes into the match summary. */
    public static class Session {
        public int id;
    }

    /**
     * Makes the pool the sounds play from; it has no context, so load(context) loads the sounds
     * into it.
     */
    public static void loadSounds() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // At most eight streams play at once; a further play makes the pool stop one of the
        // playing streams to make room.
        soundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
    }

    /**
     * Loads the sounds and the music, then sets soundsLoaded. Runs once, at start-up step 9.
     */
    public static void load(GameContext context) {
        // The one file is loaded once and shared by every sound field, so the pool holds a single
        // sound id.
        try {
            SoundEffect silence = new SoundEffect(soundPool, context.getAssets(), "sounds/silence.wav");
            clickSound = moveSound = winSound = loseSound = undoSound = starSound = silence;
            autoMoveSound = cancelSound = dealSound = returnSound = silence;
            chainSounds = new SoundEffect[10];
            for (int i = 0; i < 10; i++) {
                chainSounds[i] = silence;
            }
            // MusicPlayer opens its own descriptor on the same asset, prepares it and sets it to
            // loop, but does not start it.
            music = new MusicPlayer(context.getAssets(), "sounds/silence.wav");
        } catch (IOException e) {
            // The catch only prints, so the lines below still run and soundsLoaded is set even
            // after a failure. The fields not yet assigned at that point keep their old values,
            // and music may stay null, which AudioPauseHandler accepts.
            e.printStackTrace();
        }
        // loadSounds must have run first; otherwise pause and destroy would call methods on a null
        // pool.
        pauseHandler = new AudioPauseHandler(soundPool, music);
        font = new FontInfo();
        session = new Session();
        // Set last, after every field above has been assigned.
        soundsLoaded = true;
    }

    /**
     * Loads the sheets and cuts the regions; called on the GL thread when the first surface is
     * made.
     */
    public static void loadTextures(GameActivity activity) {
        // The TextureAtlas constructor decodes and uploads at once, so this must run on the GL
        // thread with a current context. It also records the atlas's width and height, which every
        // Texture below divides by.
        sheet = new TextureAtlas(activity, "textures/sheet.png");
        atlas = avatarTexture = badgeTexture = boardBackground = iconTexture = mainTexture = sheet;
        optionTexture = pageTextureBottom = pageTextureTop = panelTexture = particleTexture = sheet;
        previewTexture = rankTexture = spriteSheet = titleBackground = uiTexture = sheet;
        backgroundSheet = new TextureAtlas(activity, "textures/background.png");
        altBackgroundSheet = new TextureAtlas(activity, "textures/background2.png");

        // Themes 0 and 1 are drawn from the first background sheet, 2 and 3 from the second; each
        // sheet is one colour, repeated over the screen.
        backgroundRegions = new Texture[4];
        for (int i = 0; i < 4; i++) {
            backgroundRegions[i] = new Texture(i <= 1 ? backgroundSheet : altBackgroundSheet, 0, 0, 1600, 1600);
        }
        // Card faces: one suit a row, rank + suit * 13.
        cardFaces = new Texture[52];
        for (int i = 0; i < 52; i++) {
            // Columns are 90 px apart and rows 127 px apart, leaving a 2 px gap around each 88 x
            // 125 face. For example, i = 27 gives rank 1 in suit row 2, at (90, 254).
            cardFaces[i] = new Texture(sheet, (i % 13) * 90, (i / 13) * 127, 88, 125);
        }
        heldFrameTop = new Texture(sheet, 1178, 0, 88, 125);
        cardSlot = new Texture(sheet, 1268, 0, 88, 125);
        foundationSlots = new Texture[4];
        // The slots sit at x 1358, 1448, 1538 and 1628; the next region, cardShadow, begins at
        // 1718, one 90 px step later.
        cut(foundationSlots, 0, 4, 1358, 0, 88, 125);
        cardShadow = new Texture(sheet, 1718, 0, 88, 125);
        hintOutline = new Texture(sheet, 1808, 0, 88, 125);
        hintDot = new Texture(sheet, 1898, 0, 88, 125);
        matchHighlight = new Texture(sheet, 1178, 127, 88, 125);
        // The arrays must exist before cut writes into them.
        optionIcons = new Texture[3];
        cut(optionIcons, 0, 3, 1268, 127, 88, 125);
        pageIcons = new Texture[4];
        previews = new Texture[6];
        arrowIcons = new Texture[2];
        buttonIcons = new Texture[11];
        buttonRegions = new Texture[2];
        frames = new Texture[1];
        highlights = new Texture[2];
        iconRegions = new Texture[5];
        icons = new Texture[5];
        leftSparkFrames = new Texture[4];
        rightSparkFrames = new Texture[4];
        levelRegions = new Texture[30];
        markers = new Texture[5];
        pipRegions = new Texture[3];
        rankBadges = new Texture[12];
        rankBars = new Texture[3];
        rankDigits = new Texture[30];
        rankRegions = new Texture[12];
        rankStars = new Texture[3];
        radioIcons = new Texture[2];
        soundIcons = new Texture[4];
        undoIcons = new Texture[1];
        titleLogo = new Texture(sheet, 1178, 256, 300, 120);
        glowRegion = new Texture(sheet, 1480, 256, 120, 120);
        frames[0] = new Texture(sheet, 1602, 256, 110, 110);
        cut(highlights, 0, 2, 1714, 256, 100, 100);
        markers[0] = new Texture(sheet, 1918, 256, 100, 100);
        // Because cut offsets by i - from, markers[1] starts at x 1178 and markers[4] at 1178 + 3
        // * 102 = 1484; markers[0] sits on the row above.
        cut(markers, 1, 5, 1178, 378, 100, 100);
        undoIcons[0] = new Texture(sheet, 1586, 378, 100, 100);
        shade = new Texture(sheet, 1688, 378, 10, 100);
        drawRegion = new Texture(sheet, 1700, 378, 240, 80);
        loseRegion = new Texture(sheet, 0, 512, 240, 80);
        winRegion = new Texture(sheet, 242, 512, 240, 80);
        cut(previews, 0, 6, 484, 512, 80, 80);
        glow = new Texture(sheet, 976, 512, 80, 80);
        roundButton = new Texture(sheet, 1058, 512, 80, 80);
        backdrop = new Texture(sheet, 1140, 512, 300, 70);
        cut(buttonRegions, 0, 2, 1442, 512, 140, 70);
        cut(pageIcons, 0, 3, 1726, 512, 100, 70);
        // The fourth page icon does not fit on the row, so it starts the next one at x 0.
        pageIcons[3] = new Texture(sheet, 0, 594, 100, 70);
        cut(arrowIcons, 0, 2, 102, 594, 64, 64);
        cut(buttonIcons, 0, 11, 234, 594, 64, 64);
        cut(iconRegions, 0, 5, 960, 594, 64, 64);
        cut(icons, 0, 5, 1290, 594, 64, 64);
        banner = new Texture(sheet, 1620, 594, 400, 60);
        infoPanel = new Texture(sheet, 0, 666, 200, 60);
        arrow = new Texture(sheet, 202, 666, 60, 60);
        cut(radioIcons, 0, 2, 264, 666, 60, 60);
        spinnerRegion = new Texture(sheet, 388, 666, 60, 60);
        barBadge = new Texture(sheet, 450, 666, 50, 50);
        starRegion = new Texture(sheet, 502, 666, 50, 50);
        // Regions 0 to 28 fill this row (levelRegions[28] is at 554 + 28 * 50 = 1954), and region
        // 29 opens the next row.
        cut(levelRegions, 0, 29, 554, 666, 48, 48);
        levelRegions[29] = new Texture(sheet, 0, 728, 48, 48);
        cut(rankBadges, 0, 12, 50, 728, 48, 48);
        cut(rankRegions, 0, 12, 650, 728, 48, 48);
        panelRegion = new Texture(sheet, 1250, 728, 100, 40);
        heldFrameBottom = new Texture(sheet, 1352, 728, 40, 40);
        infoIcon = new Texture(sheet, 1394, 728, 40, 40);
        // The digits span two rows. Digits 0 to 13 start at x 1436, so rankDigits[13] is at 1982.
        // Digits 14 to 29 restart at x 0 on row 778, because cut subtracts from.
        cut(rankDigits, 0, 14, 1436, 728, 40, 40);
        cut(rankDigits, 14, 30, 0, 778, 40, 40);
        cut(rankStars, 0, 3, 672, 778, 40, 40);
        cut(soundIcons, 0, 4, 798, 778, 40, 40);
        heldFrameMiddle = new Texture(sheet, 966, 778, 80, 1);
        cut(pipRegions, 0, 3, 1048, 778, 30, 30);
        badge = new Texture(sheet, 1144, 778, 24, 24);
        cut(leftSparkFrames, 0, 4, 1170, 778, 24, 24);
        cut(rightSparkFrames, 0, 4, 1274, 778, 24, 24);
        barCap = new Texture(sheet, 1378, 778, 20, 20);
        // One unit wide: the versus bars scale them to their length in board units.
        barFillLeft = new Texture(sheet, 1400, 778, 1, 20);
        barFillRight = new Texture(sheet, 1412, 778, 1, 20);
        barTrack = new Texture(sheet, 1424, 778, 1, 20);
        barRegion = new Texture(sheet, 1428, 778, 92, 16);
        sparkRegion = new Texture(sheet, 1522, 778, 16, 16);
        confettiRegion = new Texture(sheet, 1540, 778, 12, 12);
        particleUnit = new Texture(sheet, 1554, 778, 12, 12);
        corner = new Texture(sheet, 1568, 778, 10, 10);
        panel = new Texture(sheet, 1580, 778, 10, 10);
        panelBackground = new Texture(sheet, 1592, 778, 10, 10);
        panelCorner = new Texture(sheet, 1604, 778, 10, 10);
        panelFill = new Texture(sheet, 1616, 778, 10, 10);
        shadeRegion = new Texture(sheet, 1628, 778, 10, 10);
        divider = new Texture(sheet, 1640, 778, 1, 4);
        cut(rankBars, 0, 3, 1644, 778, 2, 4);
        titleBar = new Texture(sheet, 1656, 778, 2, 2);
        avatars = new Texture[237];
        for (int i = 0; i < 237; i++) {
            // Sixty-four 32 px avatars per row, with no gap, starting at y 892. For example, i =
            // 236 is column 44 of row 3, at (1408, 988).
            avatars[i] = new Texture(sheet, (i % 64) * 32, 892 + (i / 64) * 32, 32, 32);
        }
    }

    /**
     * Cuts the regions from to to - 1, of one size, laid left to right 2 px apart on the sheet.
     */
    private static void cut(Texture[] regions, int from, int to, int x, int y, int width, int height) {
        for (int i = from; i < to; i++) {
            // Example: cut(foundationSlots, 0, 4, 1358, 0, 88, 125) steps by 88 + 2 = 90 px,
            // placing the slots at 1358, 1448, 1538 and 1628.
            regions[i] = new Texture(sheet, x + (i - from) * (width + 2), y, width, height);
        }
    }

    /**
     * A new surface lost the old textures: the sheets are loaded again, and the regions keep
     * their places on them.
     */
    public static void reloadTextures() {
        // Each atlas uploads its file again under a new GL name. Its width and height stay the
        // same, so the texture coordinates the regions computed still hold, and the regions pick
        // up the new name through their atlas reference. This needs loadTextures to have run, and
        // it must run on the GL thread.
        sheet.reload();
        backgroundSheet.reload();
        altBackgroundSheet.reload();
    }
}
