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
    public static TextureAtlas altBackgroundSheet, atlas, avatarTexture, backgroundSheet, badgeTexture,
            boardBackground, iconTexture, mainTexture, optionTexture, pageTextureBottom, pageTextureTop,
            panelTexture, particleTexture, previewTexture, rankTexture, spriteSheet, titleBackground,
            uiTexture;

    public static Texture arrow, backdrop, badge, banner, barBadge, barCap, barFillLeft, barFillRight,
            barRegion, barTrack, cardSlot, confettiRegion, corner, deckBack, deckIcon, deckLabel, divider,
            drawRegion, glow, glowRegion, hintDot, hintOutline, infoIcon, infoPanel, kingMarker, loseRegion,
            panel, panelBackground, panelCorner, panelFill, panelRegion, particleUnit, roundButton, shade,
            shadeRegion, sparkRegion, spinnerRegion, stackHighlight, starRegion, titleBar, titleLogo,
            winRegion;

    public static Texture[] arrowIcons, avatars, backgroundRegions, buttonIcons, buttonRegions, cardFaces,
            foundationSlots, frames, highlights, iconRegions, icons, leftSparkFrames, levelRegions, markers,
            optionIcons, pageIcons, pipRegions, previews, rankBadges, rankBars, rankDigits, rankRegions,
            rankStars, rankTextures, rightSparkFrames, suitTextures, undoIcons;

    public static SoundEffect clickSound, moveSound, winSound, loseSound, undoSound, starSound,
            autoMoveSound, cancelSound, dealSound, returnSound;
    public static SoundEffect[] chainSounds;
    public static MusicPlayer music;
    public static AudioPauseHandler pauseHandler;
    /** Cleared before load(context) and set when it is done; the start-up waits for it. */
    public static boolean musicEnabled;

    /** The player's profile (GBV.8 localProfile) and the opponent's. */
    public static final ImageHolder profile = new ImageHolder();
    public static final ImageHolder remoteProfile = new ImageHolder();
    public static ImageManager imageManager;
    public static FontInfo font;
    public static Session session;

    private static SoundPool soundPool;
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
        soundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(attributes).build();
    }

    /**
     * Loads the sounds and the music, then sets musicEnabled. Runs once, at start-up step 9.
     */
    public static void load(GameContext context) {
        try {
            SoundEffect silence = new SoundEffect(soundPool, context.getAssets(), "sounds/silence.wav");
            clickSound = moveSound = winSound = loseSound = undoSound = starSound = silence;
            autoMoveSound = cancelSound = dealSound = returnSound = silence;
            chainSounds = new SoundEffect[10];
            for (int i = 0; i < 10; i++) {
                chainSounds[i] = silence;
            }
            music = new MusicPlayer(context.getAssets(), "sounds/silence.wav");
        } catch (IOException e) {
            e.printStackTrace();
        }
        pauseHandler = new AudioPauseHandler(soundPool, music);
        font = new FontInfo();
        session = new Session();
        musicEnabled = true;
    }

    /**
     * Loads the sheets and cuts the regions; called on the GL thread when the first surface is
     * made.
     */
    public static void loadTextures(GameActivity activity) {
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
            cardFaces[i] = new Texture(sheet, (i % 13) * 90, (i / 13) * 127, 88, 125);
        }
        deckBack = new Texture(sheet, 1178, 0, 88, 125);
        cardSlot = new Texture(sheet, 1268, 0, 88, 125);
        foundationSlots = new Texture[4];
        foundationSlots[0] = new Texture(sheet, 1358, 0, 88, 125);
        foundationSlots[1] = new Texture(sheet, 1448, 0, 88, 125);
        foundationSlots[2] = new Texture(sheet, 1538, 0, 88, 125);
        foundationSlots[3] = new Texture(sheet, 1628, 0, 88, 125);
        stackHighlight = new Texture(sheet, 1718, 0, 88, 125);
        hintOutline = new Texture(sheet, 1808, 0, 88, 125);
        hintDot = new Texture(sheet, 1898, 0, 88, 125);
        kingMarker = new Texture(sheet, 1178, 127, 88, 125);
        optionIcons = new Texture[3];
        optionIcons[0] = new Texture(sheet, 1268, 127, 88, 125);
        optionIcons[1] = new Texture(sheet, 1358, 127, 88, 125);
        optionIcons[2] = new Texture(sheet, 1448, 127, 88, 125);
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
        rankTextures = new Texture[2];
        suitTextures = new Texture[4];
        undoIcons = new Texture[1];
        titleLogo = new Texture(sheet, 1178, 256, 300, 120);
        glowRegion = new Texture(sheet, 1480, 256, 120, 120);
        frames[0] = new Texture(sheet, 1602, 256, 110, 110);
        highlights[0] = new Texture(sheet, 1714, 256, 100, 100);
        highlights[1] = new Texture(sheet, 1816, 256, 100, 100);
        markers[0] = new Texture(sheet, 1918, 256, 100, 100);
        markers[1] = new Texture(sheet, 1178, 378, 100, 100);
        markers[2] = new Texture(sheet, 1280, 378, 100, 100);
        markers[3] = new Texture(sheet, 1382, 378, 100, 100);
        markers[4] = new Texture(sheet, 1484, 378, 100, 100);
        undoIcons[0] = new Texture(sheet, 1586, 378, 100, 100);
        shade = new Texture(sheet, 1688, 378, 10, 100);
        drawRegion = new Texture(sheet, 1700, 378, 240, 80);
        loseRegion = new Texture(sheet, 0, 512, 240, 80);
        winRegion = new Texture(sheet, 242, 512, 240, 80);
        previews[0] = new Texture(sheet, 484, 512, 80, 80);
        previews[1] = new Texture(sheet, 566, 512, 80, 80);
        previews[2] = new Texture(sheet, 648, 512, 80, 80);
        previews[3] = new Texture(sheet, 730, 512, 80, 80);
        previews[4] = new Texture(sheet, 812, 512, 80, 80);
        previews[5] = new Texture(sheet, 894, 512, 80, 80);
        glow = new Texture(sheet, 976, 512, 80, 80);
        roundButton = new Texture(sheet, 1058, 512, 80, 80);
        backdrop = new Texture(sheet, 1140, 512, 300, 70);
        buttonRegions[0] = new Texture(sheet, 1442, 512, 140, 70);
        buttonRegions[1] = new Texture(sheet, 1584, 512, 140, 70);
        pageIcons[0] = new Texture(sheet, 1726, 512, 100, 70);
        pageIcons[1] = new Texture(sheet, 1828, 512, 100, 70);
        pageIcons[2] = new Texture(sheet, 1930, 512, 100, 70);
        pageIcons[3] = new Texture(sheet, 0, 594, 100, 70);
        arrowIcons[0] = new Texture(sheet, 102, 594, 64, 64);
        arrowIcons[1] = new Texture(sheet, 168, 594, 64, 64);
        buttonIcons[0] = new Texture(sheet, 234, 594, 64, 64);
        buttonIcons[1] = new Texture(sheet, 300, 594, 64, 64);
        buttonIcons[2] = new Texture(sheet, 366, 594, 64, 64);
        buttonIcons[3] = new Texture(sheet, 432, 594, 64, 64);
        buttonIcons[4] = new Texture(sheet, 498, 594, 64, 64);
        buttonIcons[5] = new Texture(sheet, 564, 594, 64, 64);
        buttonIcons[6] = new Texture(sheet, 630, 594, 64, 64);
        buttonIcons[7] = new Texture(sheet, 696, 594, 64, 64);
        buttonIcons[8] = new Texture(sheet, 762, 594, 64, 64);
        buttonIcons[9] = new Texture(sheet, 828, 594, 64, 64);
        buttonIcons[10] = new Texture(sheet, 894, 594, 64, 64);
        iconRegions[0] = new Texture(sheet, 960, 594, 64, 64);
        iconRegions[1] = new Texture(sheet, 1026, 594, 64, 64);
        iconRegions[2] = new Texture(sheet, 1092, 594, 64, 64);
        iconRegions[3] = new Texture(sheet, 1158, 594, 64, 64);
        iconRegions[4] = new Texture(sheet, 1224, 594, 64, 64);
        icons[0] = new Texture(sheet, 1290, 594, 64, 64);
        icons[1] = new Texture(sheet, 1356, 594, 64, 64);
        icons[2] = new Texture(sheet, 1422, 594, 64, 64);
        icons[3] = new Texture(sheet, 1488, 594, 64, 64);
        icons[4] = new Texture(sheet, 1554, 594, 64, 64);
        banner = new Texture(sheet, 1620, 594, 400, 60);
        infoPanel = new Texture(sheet, 0, 666, 200, 60);
        arrow = new Texture(sheet, 202, 666, 60, 60);
        rankTextures[0] = new Texture(sheet, 264, 666, 60, 60);
        rankTextures[1] = new Texture(sheet, 326, 666, 60, 60);
        spinnerRegion = new Texture(sheet, 388, 666, 60, 60);
        barBadge = new Texture(sheet, 450, 666, 50, 50);
        starRegion = new Texture(sheet, 502, 666, 50, 50);
        levelRegions[0] = new Texture(sheet, 554, 666, 48, 48);
        levelRegions[1] = new Texture(sheet, 604, 666, 48, 48);
        levelRegions[2] = new Texture(sheet, 654, 666, 48, 48);
        levelRegions[3] = new Texture(sheet, 704, 666, 48, 48);
        levelRegions[4] = new Texture(sheet, 754, 666, 48, 48);
        levelRegions[5] = new Texture(sheet, 804, 666, 48, 48);
        levelRegions[6] = new Texture(sheet, 854, 666, 48, 48);
        levelRegions[7] = new Texture(sheet, 904, 666, 48, 48);
        levelRegions[8] = new Texture(sheet, 954, 666, 48, 48);
        levelRegions[9] = new Texture(sheet, 1004, 666, 48, 48);
        levelRegions[10] = new Texture(sheet, 1054, 666, 48, 48);
        levelRegions[11] = new Texture(sheet, 1104, 666, 48, 48);
        levelRegions[12] = new Texture(sheet, 1154, 666, 48, 48);
        levelRegions[13] = new Texture(sheet, 1204, 666, 48, 48);
        levelRegions[14] = new Texture(sheet, 1254, 666, 48, 48);
        levelRegions[15] = new Texture(sheet, 1304, 666, 48, 48);
        levelRegions[16] = new Texture(sheet, 1354, 666, 48, 48);
        levelRegions[17] = new Texture(sheet, 1404, 666, 48, 48);
        levelRegions[18] = new Texture(sheet, 1454, 666, 48, 48);
        levelRegions[19] = new Texture(sheet, 1504, 666, 48, 48);
        levelRegions[20] = new Texture(sheet, 1554, 666, 48, 48);
        levelRegions[21] = new Texture(sheet, 1604, 666, 48, 48);
        levelRegions[22] = new Texture(sheet, 1654, 666, 48, 48);
        levelRegions[23] = new Texture(sheet, 1704, 666, 48, 48);
        levelRegions[24] = new Texture(sheet, 1754, 666, 48, 48);
        levelRegions[25] = new Texture(sheet, 1804, 666, 48, 48);
        levelRegions[26] = new Texture(sheet, 1854, 666, 48, 48);
        levelRegions[27] = new Texture(sheet, 1904, 666, 48, 48);
        levelRegions[28] = new Texture(sheet, 1954, 666, 48, 48);
        levelRegions[29] = new Texture(sheet, 0, 728, 48, 48);
        rankBadges[0] = new Texture(sheet, 50, 728, 48, 48);
        rankBadges[1] = new Texture(sheet, 100, 728, 48, 48);
        rankBadges[2] = new Texture(sheet, 150, 728, 48, 48);
        rankBadges[3] = new Texture(sheet, 200, 728, 48, 48);
        rankBadges[4] = new Texture(sheet, 250, 728, 48, 48);
        rankBadges[5] = new Texture(sheet, 300, 728, 48, 48);
        rankBadges[6] = new Texture(sheet, 350, 728, 48, 48);
        rankBadges[7] = new Texture(sheet, 400, 728, 48, 48);
        rankBadges[8] = new Texture(sheet, 450, 728, 48, 48);
        rankBadges[9] = new Texture(sheet, 500, 728, 48, 48);
        rankBadges[10] = new Texture(sheet, 550, 728, 48, 48);
        rankBadges[11] = new Texture(sheet, 600, 728, 48, 48);
        rankRegions[0] = new Texture(sheet, 650, 728, 48, 48);
        rankRegions[1] = new Texture(sheet, 700, 728, 48, 48);
        rankRegions[2] = new Texture(sheet, 750, 728, 48, 48);
        rankRegions[3] = new Texture(sheet, 800, 728, 48, 48);
        rankRegions[4] = new Texture(sheet, 850, 728, 48, 48);
        rankRegions[5] = new Texture(sheet, 900, 728, 48, 48);
        rankRegions[6] = new Texture(sheet, 950, 728, 48, 48);
        rankRegions[7] = new Texture(sheet, 1000, 728, 48, 48);
        rankRegions[8] = new Texture(sheet, 1050, 728, 48, 48);
        rankRegions[9] = new Texture(sheet, 1100, 728, 48, 48);
        rankRegions[10] = new Texture(sheet, 1150, 728, 48, 48);
        rankRegions[11] = new Texture(sheet, 1200, 728, 48, 48);
        panelRegion = new Texture(sheet, 1250, 728, 100, 40);
        deckIcon = new Texture(sheet, 1352, 728, 40, 40);
        infoIcon = new Texture(sheet, 1394, 728, 40, 40);
        rankDigits[0] = new Texture(sheet, 1436, 728, 40, 40);
        rankDigits[1] = new Texture(sheet, 1478, 728, 40, 40);
        rankDigits[2] = new Texture(sheet, 1520, 728, 40, 40);
        rankDigits[3] = new Texture(sheet, 1562, 728, 40, 40);
        rankDigits[4] = new Texture(sheet, 1604, 728, 40, 40);
        rankDigits[5] = new Texture(sheet, 1646, 728, 40, 40);
        rankDigits[6] = new Texture(sheet, 1688, 728, 40, 40);
        rankDigits[7] = new Texture(sheet, 1730, 728, 40, 40);
        rankDigits[8] = new Texture(sheet, 1772, 728, 40, 40);
        rankDigits[9] = new Texture(sheet, 1814, 728, 40, 40);
        rankDigits[10] = new Texture(sheet, 1856, 728, 40, 40);
        rankDigits[11] = new Texture(sheet, 1898, 728, 40, 40);
        rankDigits[12] = new Texture(sheet, 1940, 728, 40, 40);
        rankDigits[13] = new Texture(sheet, 1982, 728, 40, 40);
        rankDigits[14] = new Texture(sheet, 0, 778, 40, 40);
        rankDigits[15] = new Texture(sheet, 42, 778, 40, 40);
        rankDigits[16] = new Texture(sheet, 84, 778, 40, 40);
        rankDigits[17] = new Texture(sheet, 126, 778, 40, 40);
        rankDigits[18] = new Texture(sheet, 168, 778, 40, 40);
        rankDigits[19] = new Texture(sheet, 210, 778, 40, 40);
        rankDigits[20] = new Texture(sheet, 252, 778, 40, 40);
        rankDigits[21] = new Texture(sheet, 294, 778, 40, 40);
        rankDigits[22] = new Texture(sheet, 336, 778, 40, 40);
        rankDigits[23] = new Texture(sheet, 378, 778, 40, 40);
        rankDigits[24] = new Texture(sheet, 420, 778, 40, 40);
        rankDigits[25] = new Texture(sheet, 462, 778, 40, 40);
        rankDigits[26] = new Texture(sheet, 504, 778, 40, 40);
        rankDigits[27] = new Texture(sheet, 546, 778, 40, 40);
        rankDigits[28] = new Texture(sheet, 588, 778, 40, 40);
        rankDigits[29] = new Texture(sheet, 630, 778, 40, 40);
        rankStars[0] = new Texture(sheet, 672, 778, 40, 40);
        rankStars[1] = new Texture(sheet, 714, 778, 40, 40);
        rankStars[2] = new Texture(sheet, 756, 778, 40, 40);
        suitTextures[0] = new Texture(sheet, 798, 778, 40, 40);
        suitTextures[1] = new Texture(sheet, 840, 778, 40, 40);
        suitTextures[2] = new Texture(sheet, 882, 778, 40, 40);
        suitTextures[3] = new Texture(sheet, 924, 778, 40, 40);
        deckLabel = new Texture(sheet, 966, 778, 80, 1);
        pipRegions[0] = new Texture(sheet, 1048, 778, 30, 30);
        pipRegions[1] = new Texture(sheet, 1080, 778, 30, 30);
        pipRegions[2] = new Texture(sheet, 1112, 778, 30, 30);
        badge = new Texture(sheet, 1144, 778, 24, 24);
        leftSparkFrames[0] = new Texture(sheet, 1170, 778, 24, 24);
        leftSparkFrames[1] = new Texture(sheet, 1196, 778, 24, 24);
        leftSparkFrames[2] = new Texture(sheet, 1222, 778, 24, 24);
        leftSparkFrames[3] = new Texture(sheet, 1248, 778, 24, 24);
        rightSparkFrames[0] = new Texture(sheet, 1274, 778, 24, 24);
        rightSparkFrames[1] = new Texture(sheet, 1300, 778, 24, 24);
        rightSparkFrames[2] = new Texture(sheet, 1326, 778, 24, 24);
        rightSparkFrames[3] = new Texture(sheet, 1352, 778, 24, 24);
        barCap = new Texture(sheet, 1378, 778, 20, 20);
        barFillLeft = new Texture(sheet, 1400, 778, 10, 20);
        barFillRight = new Texture(sheet, 1412, 778, 10, 20);
        barTrack = new Texture(sheet, 1424, 778, 2, 20);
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
        rankBars[0] = new Texture(sheet, 1644, 778, 2, 4);
        rankBars[1] = new Texture(sheet, 1648, 778, 2, 4);
        rankBars[2] = new Texture(sheet, 1652, 778, 2, 4);
        titleBar = new Texture(sheet, 1656, 778, 2, 2);
        avatars = new Texture[237];
        for (int i = 0; i < 237; i++) {
            avatars[i] = new Texture(sheet, (i % 64) * 32, 892 + (i / 64) * 32, 32, 32);
        }
    }

    /**
     * A new surface lost the old textures: the sheets are loaded again, and the regions keep
     * their places on them.
     */
    public static void reloadTextures() {
        sheet.reload();
        backgroundSheet.reload();
        altBackgroundSheet.reload();
    }
}
