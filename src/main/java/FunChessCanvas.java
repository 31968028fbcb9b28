/*
 * Runs a falling-pawn chess game on a MIDP GameCanvas. A dedicated thread reads the action code
 * that the key and pointer handlers write, advances the screen held in state by one frame,
 * repaints, and sleeps so each pass lasts at least 30 ms. State 0 is play, 1 a pause screen, 4 the
 * map walk toward the current level and 6 the level intro; 2, 3 and 5 are timed screens that end
 * in gameOver or the next level's setup. During play, board holds one byte per cell and is the
 * shared record that advancePawns, movePawns, movePiece and moveEnemy each read and rewrite, while
 * the pawn, item, crack, piece and enemy objects hold positions and animation. Setstate(4) runs
 * before each level: it clears the board and pawn slots, rolls stage into world, and works out
 * level and pawnsToKill.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Key and pointer callbacks arrive on the platform's event thread and only write action or the
 * cursor fields, while run on gameThread does the game work; the two meet through these public
 * fields without any locking.
 */
public class FunChessCanvas extends GameCanvas implements Runnable {

    /**
     * run keeps looping only while the current thread is this one. Storing null or a new thread
     * here ends the loop after its current pass, and paint draws nothing while it is null.
     */
    public Thread gameThread;
    public FunChessMidlet midlet;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Shift that centres the fixed 240-pixel-wide layout on the real screen; paint applies the
     * offsets only in states 0 and 4.
     */
    public int offsetX;
    public int offsetY;
    public Image pawnImage;
    public Image blastImage;
    public Image pieceBlastImage;
    public Image selectValidImage;
    public Image selectImage;
    public Image numbersImage;
    public Image titleImage;
    public Image statusImage;
    public Image playerImage;
    public Image buttonImage;
    public Image button1Image;
    public Image backgroundImage;
    public Image mapImage;
    public Image textImage;
    public Image bandImage;
    public Image band1Image;
    public Image scoreImage;
    public Image levelImage;
    public Image lifeIconImage;
    public Image leftIconImage;
    public Image[] itemImages;
    public Image[] enemyImages;
    public Image[] pieceImages;
    public Image[] tileImages;
    /**
     * Index of the marker's current point within mapPath[level - 1]; state 4 raises it once every
     * 10 frames.
     */
    public int mapStep;

    // Path points of the level marker on the map, one list per level
    public final short[][][] mapPath = {{{78, 266}, {82, 263}, {85, 260}, {89, 257}, {93, 254}, {99, 249}},
            {{107, 248}, {113, 248}, {119, 248}, {124, 248}, {130, 248}, {138, 247}},
            {{142, 248}, {148, 250}, {152, 248}, {155, 245}, {156, 240}, {157, 235}, {158, 231}, {160, 224}},
            {{164, 218}, {168, 216}, {174, 216}, {178, 216}, {185, 218}, {190, 219}, {196, 217}, {200, 215}},
            {{207, 216}, {211, 218}, {214, 215}, {217, 215}, {217, 211}, {218, 207}, {218, 202}, {216, 197},
            {214, 194}, {211, 191}, {207, 189}, {200, 187}, {196, 186}},
            {{192, 186}, {186, 186}, {181, 187}, {176, 188}, {172, 190}, {164, 190}},
            {{158, 193}, {156, 197}, {152, 200}, {149, 203}, {145, 206}, {142, 208}, {138, 211}, {134, 212},
            {128, 214}},
            {{123, 216}, {119, 218}, {113, 217}, {108, 216}, {103, 214}, {99, 213}, {94, 212}, {90, 210}, {84, 207}},
            {{79, 208}, {75, 207}, {70, 206}, {65, 206}, {61, 206}, {58, 207}, {55, 210}, {54, 214}, {53, 218},
            {49, 220}, {45, 220}},
            {{40, 221}, {37, 222}, {34, 220}, {32, 218}, {32, 214}, {32, 209}, {34, 204}, {37, 199}, {40, 194},
            {43, 191}},
            {{39, 189}, {35, 186}, {32, 183}, {26, 179}, {22, 175}, {24, 170}, {29, 167}, {36, 166}, {46, 166},
            {53, 167}, {61, 167}, {67, 166}, {73, 161}},
            {{79, 160}, {79, 154}, {79, 150}, {82, 146}, {86, 145}, {90, 146}, {94, 148}, {98, 150}, {104, 153},
            {111, 156}, {118, 156}},
            {{124, 157}, {128, 162}, {136, 162}, {142, 159}, {144, 154}, {144, 149}, {145, 143}, {151, 136}},
            {{160, 137}, {170, 138}, {179, 140}, {188, 140}, {192, 134}, {189, 127}, {182, 120}},
            {{171, 124}, {162, 124}, {153, 125}, {144, 126}, {135, 127}, {129, 129}, {120, 132}},
            {{111, 128}, {106, 124}, {102, 119}, {97, 111}, {92, 104}, {87, 99}},
            {{81, 99}, {76, 99}, {67, 97}, {59, 97}, {49, 96}, {46, 90}, {52, 85}, {60, 82}, {70, 80}, {77, 79},
            {84, 77}},
            {{90, 79}, {96, 80}, {104, 82}, {110, 85}, {114, 88}, {118, 90}, {123, 91}, {126, 92}, {132, 92},
            {140, 88}}, {{153, 91}, {159, 91}, {165, 90}, {172, 89}, {177, 89}, {182, 88}, {190, 84}},
            {{196, 85}, {200, 86}, {202, 82}, {200, 79}, {196, 76}, {192, 74}, {188, 73}, {184, 72}, {180, 71},
            {175, 71}, {171, 70}, {166, 70}, {161, 69}, {160, 65}, {162, 61}, {163, 58}, {162, 55}, {158, 52},
            {154, 51}, {148, 49}}};

    // Item types that can appear; each world allows the first itemTypeCounts[world - 1] of them
    public final byte[] itemTypes = {0, 1, 5, 2, 0, 4, 3, 6, 7, 8};

    /**
     * Example: in world 2 the count is 4, so the random index takes 0-3 and the item is one of 0,
     * 1, 5 or 2. In world 5 all ten entries are open, and since 0 appears twice it comes up twice
     * as often as each other type.
     */
    public final byte[] itemTypeCounts = {3, 4, 8, 9, 10};

    /**
     * One-based level number, (world - 1) * 4 + stage, so 1-20; it picks the mapPath list and is
     * shown on the play and intro screens.
     */
    public int level;
    /**
     * Input code written by the key and pointer handlers and cleared by run once handled: -6 and
     * -7 are the soft keys, 1-4 up, down, left and right, 5 fire, and 11, 13, 17 and 19 the
     * diagonals.
     */
    public byte action;
    /**
     * Screen driven by run and paint: 0 play, 1 paused, 2 and 5 timed screens ending in gameOver,
     * 3 a timed screen before the next level, 4 the map walk, 6 the level intro.
     */
    public byte state;
    public Random random;
    /**
     * Kills still needed this level, set to 5 + 5 * world by Setstate(4); each pawn kill lowers
     * it, and the level ends once it drops below 1.
     */
    public int pawnsToKill;
    /**
     * Pawns that walked off the bottom row this level; at 10, state is set straight to 2.
     */
    public int escapedPawns;
    /**
     * Stage within the world, 1-4. It goes above 4 between a level's end and Setstate(4), which
     * then starts the next world at stage 1.
     */
    public int stage;
    public int world;
    public int lives;
    public int score;
    /**
     * Board cell under the cursor; key moves keep it in rows 0-7 and columns 0-7. While the piece
     * moves, it is also the target cell that movePiece heads for.
     */
    public int cursorRow;
    public int cursorCol;
    /**
     * Pixel offsets of the sliding piece inside its current cell. movePiece resets an axis to 0 as
     * soon as it reaches 30 in size, so the stored values stay below 30.
     */
    public int pieceOffsetY;
    public int pieceOffsetX;
    /**
     * Same for the attacking enemy, which gains 9 pixels a frame on each axis.
     */
    public int enemyOffsetY;
    public int enemyOffsetX;
    /**
     * Pixel origin of the piece's cell while it slides: column * 30 across and 42 + row * 30 down,
     * 42 being the board's top edge on screen.
     */
    public int pieceX;
    public int pieceY;
    /**
     * Counts mid-cycle events. On every sixth it wraps to 0, and the code tries to place an item,
     * move the crack and add an enemy.
     */
    public int itemTimer;
    /**
     * Shared frame count: the timed screens, the map walk and the piece and enemy animations all
     * use it. Setstate resets it for every state except 6.
     */
    public int frameCounter;
    /**
     * Animation tick shared by both item slots.
     */
    public int itemAnimTimer;
    /**
     * Position in the pawn cycle. It runs 0-29 while the pawns slide one step, then keeps counting
     * until the stage's threshold, when the next step starts.
     */
    public int pawnStep;
    /**
     * Pixels per frame for pawn slides and for the pawn cycle count; set to 2 and not changed
     * anywhere in this class.
     */
    public int speed;
    /**
     * Frame index of the current piece or enemy animation, -1 when none plays; paint multiplies it
     * by the strip's frame width.
     */
    public int animFrame;
    public boolean pieceMoving;
    /**
     * True from advancePawns until pawnStep passes 29; run calls movePawns each frame while it
     * holds.
     */
    public boolean pawnsMoving;
    /**
     * True while the player chooses a cell for a new piece. Every statement that sets piece to
     * null also sets this to true, so piece is non-null whenever this is false, which the pawn
     * cycle in run relies on.
     */
    public boolean placingPiece;
    /**
     * True while one pawn's diagonal capture is animating; it blocks a second capture and the
     * enemy's attack check.
     */
    public boolean pawnAttacking;
    public boolean running;
    /**
     * Whether the cursor cell is a legal destination: an empty cell while placing, otherwise
     * isValidMove for the piece's variant. Fire only acts when it is true.
     */
    public boolean validTarget;
    /**
     * True while the piece is idle and may be given a new target; false while it travels.
     */
    public boolean pieceSelectable;
    /**
     * True while the enemy slides toward the piece; run calls moveEnemy each frame while it holds.
     */
    public boolean enemyAttacking;
    /**
     * While true, the pawn cycle skips its steps, spawns and timed events, and paint draws each
     * pawn with the freeze image.
     */
    public boolean frozen;
    /**
     * Last cell picked by key or touch. Fire during placement moves the cursor back to it, and
     * pointerReleased posts fire only when the release lands on this same cell.
     */
    private int selectedRow;
    private int selectedCol;
    public int[] powerUpTimers;
    /**
     * Screen position of the player marker on the map, copied from mapPath points.
     */
    public int markerX;
    public int markerY;
    /**
     * Ten reusable pawn slots. Stage 11 marks a free slot, 10 a blast playing, and 0-4 a live
     * pawn: 0 idle, 1 held as the piece's target, 2 stepping down, 3 and 4 capturing diagonally.
     */
    public Enemy[] pawns;
    /**
     * Two item slots; while a slot is filled, its cell on the board holds the item's type code.
     */
    public Effect[] items;
    /**
     * Crack hazard from world 2 on; its cell holds 9, and landing there costs a life.
     */
    public Effect crack;
    /**
     * The player's piece: i is its row, j its column, variant 0-3 its move rule, and state 0 idle,
     * 1 being taken, 2 lost on the crack.
     */
    public Obstacle piece;
    /**
     * Enemy piece from world 3 on, with variant world - 2, so 1-3; state 1 plays its blast before
     * it is removed.
     */
    public Piece enemy;

    // Board cells: 0-8 items, 9 crack, 10 empty, 11 pawn, 12 player piece, 13 enemy
    public byte[][] board;

    /**
     * Sets up the first level: converts startLevel into world and stage, creates all ten pawn
     * slots, and starts the game thread, which begins in state 4 with the map walk. startLevel
     * must be 1-20, since it indexes mapPath.
     */
    public FunChessCanvas(FunChessMidlet fungame, int startLevel) {
        // false keeps key events flowing to keyPressed and keyReleased rather than only to the
        // polled key state.
        super(false);
        mapStep = 0;
        action = 0;
        state = 0;
        stage = 1;
        world = 1;
        lives = 5;
        cursorRow = 3;
        cursorCol = 3;
        speed = 2;
        animFrame = -1;
        pieceMoving = false;
        pawnsMoving = false;
        placingPiece = true;
        pawnAttacking = false;
        running = true;
        pieceSelectable = false;
        enemyAttacking = false;
        selectedRow = 3;
        selectedCol = 3;
        // Nine rows of eight: rows 0-7 are the visible board, and row 8 is the cell a pawn steps
        // into when it leaves the bottom.
        board = new byte[][]{{10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10},
                {10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10},
                {10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10}, {10, 10, 10, 10, 10, 10, 10, 10},
                {10, 10, 10, 10, 10, 10, 10, 10}};
        setFullScreenMode(true);

        midlet = fungame;
        loadImages();
        // The layout is a fixed 240 x 320 and is centred. Because >> binds looser than -, each
        // offset is (screen - layout) / 2; a 176-pixel-wide screen gives offsetX = -32.
        canvasWidth = 240;
        canvasHeight = 320;
        offsetX = getWidth() - canvasWidth >> 1;
        offsetY = getHeight() - canvasHeight >> 1;
        // Four stages per world. startLevel 12 gives world (3 + 12) / 4 = 3 and stage 12 - 8 = 4;
        // startLevel 4 takes the first branch and gives world 1, stage 4.
        if (startLevel < 5) {
            world = 1;
            stage = startLevel;
        } else {
            world = (3 + startLevel) / 4;
            stage = startLevel - (world - 1) * 4;
        }
        markerX = mapPath[startLevel - 1][0][0];
        markerY = mapPath[startLevel - 1][0][1];
        pawns = new Enemy[10];
        items = new Effect[2];
        // Index 0 is the piece.speed boost, 1 the freeze, 2 the cell written as 10, and 3 the piece.variant
        // change. Each counts finished moves.
        powerUpTimers = new int[4];
        powerUpTimers[0] = 0;
        powerUpTimers[1] = 0;
        powerUpTimers[2] = 0;
        powerUpTimers[3] = 0;
        cursorRow = 3;
        cursorCol = 3;
        random = new Random();
        // Every slot gets an object here, so later code reads pawns[i] fields without null checks.
        for (int i = 0; i <= 9; i++) {
            if (pawns[i] == null) {
                pawns[i] = new Enemy(this);
            }
        }

        mapStep = 0;
        frameCounter = 0;
        state = 4;
        // Setstate(4) clears the board, spawns the first pawn and works out level and pawnsToKill
        // before the loop starts.
        Setstate(4);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Loads every image from the JAR. A failure prints the stack trace, and the images after the
     * failing one stay as they were. resume calls this again after releaseImages has dropped them.
     */
    public final void loadImages() {
        try {
            backgroundImage = Image.createImage("/res/bg.png");
            mapImage = Image.createImage("/res/map.png");
            // Indexed by piece.variant, 0-3.
            pieceImages = new Image[4];
            pieceImages[0] = Image.createImage("/res/horse.png");
            pieceImages[1] = Image.createImage("/res/castle.png");
            pieceImages[2] = Image.createImage("/res/bishop.png");
            pieceImages[3] = Image.createImage("/res/queen.png");

            // One board tile per world, picked by world - 1.
            tileImages = new Image[5];
            tileImages[0] = Image.createImage("/res/0.png");
            tileImages[1] = Image.createImage("/res/1.png");
            tileImages[2] = Image.createImage("/res/2.png");
            tileImages[3] = Image.createImage("/res/3.png");
            tileImages[4] = Image.createImage("/res/4.png");

            pawnImage = Image.createImage("/res/Epawn.png");

            // Indexed by enemy.variant - 1.
            enemyImages = new Image[3];
            enemyImages[0] = Image.createImage("/res/Ecastle.png");
            enemyImages[1] = Image.createImage("/res/Ebishop.png");
            enemyImages[2] = Image.createImage("/res/Equeen.png");

            // Indices 0-8 match the item codes held on the board and in items[i].type. Index 9 is
            // the crack, 10 replaces the piece while the speed boost runs, and 11 is the strip for
            // piece.state 2.
            itemImages = new Image[12];
            itemImages[0] = Image.createImage("/res/points.png");
            itemImages[1] = Image.createImage("/res/alchohol.png");
            itemImages[2] = Image.createImage("/res/freeze.png");
            itemImages[3] = Image.createImage("/res/bomb.png");
            itemImages[4] = Image.createImage("/res/shield-sprite.png");
            itemImages[5] = Image.createImage("/res/life.png");
            itemImages[6] = Image.createImage("/res/castle.png");
            itemImages[7] = Image.createImage("/res/bishop.png");
            itemImages[8] = Image.createImage("/res/queen.png");
            itemImages[9] = Image.createImage("/res/crack.png");
            itemImages[10] = Image.createImage("/res/fasten.png");
            itemImages[11] = Image.createImage("/res/drown.png");

            // One file, two fields: blastImage serves pawns and the enemy, and pieceBlastImage
            // serves the player's piece.
            blastImage = Image.createImage("/res/blast0.png");
            pieceBlastImage = Image.createImage("/res/blast0.png");
            selectValidImage = Image.createImage("/res/select1.png");
            selectImage = Image.createImage("/res/select0.png");
            Image.createImage("/res/shadow.png");
            numbersImage = Image.createImage("/res/numbers.png");
            titleImage = Image.createImage("/res/title.png");
            statusImage = Image.createImage("/res/status.png");
            textImage = Image.createImage("/res/text.png");
            playerImage = Image.createImage("/res/player.png");
            buttonImage = Image.createImage("/res/button.png");
            button1Image = Image.createImage("/res/button1.png");
            bandImage = Image.createImage("/res/band.png");
            band1Image = Image.createImage("/res/band1.png");
            scoreImage = Image.createImage("/res/score.png");
            levelImage = Image.createImage("/res/level.png");
            lifeIconImage = Image.createImage("/res/lifeicon.png");
            leftIconImage = Image.createImage("/res/lefticon.png");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Switches to newState and resets what that state needs. Most states only zero frameCounter.
     * State 4 also prepares the next level and may hand over to state 5 or 2 instead. State 6
     * clears action, so only a fire press made after the intro appears starts play.
     */
    public final void Setstate(int newState) {
        switch (newState) {
            case 0:
                frameCounter = 0;
                // keyPressed(KEY_NUM5) posts action 5, so the first play frame runs a fire press
                // at the cursor. A call from state 6 keeps it; on the -6 path, run sets action to
                // 0 right after this returns, which drops it.
                keyPressed(Canvas.KEY_NUM5);
                state = 0;
                break;
            case 1:
                frameCounter = 0;
                state = 1;
                break;
            case 2:
                frameCounter = 0;
                state = 2;
                break;
            case 3:
                frameCounter = 0;
                state = 3;
                break;
            case 4:
                frameCounter = 0;
                mapStep = 0;
                pawnStep = 0;
                escapedPawns = 0;
                // The row loop also serves as the pawn index for slots 0-8, since there are nine
                // rows; slot 9 is reset after it.
                for (int row = 0; row <= 8; row++) {
                    for (int col = 0; col <= 7; col++) {
                        board[row][col] = 10;
                    }

                    pawns[row].stage = 11;
                    pawns[row].col = -1;
                    pawns[row].row = -1;
                }

                pawns[9].stage = 11;
                pawns[9].col = -1;
                pawns[9].row = -1;
                enemy = null;
                crack = null;
                // With every slot free, this puts one pawn above a random column.
                spawnPawn();
                // The timers below end with the level, so their effects end too: the freeze lifts
                // and a drink's boost is taken back.
                frozen = false;
                if (piece != null && powerUpTimers[0] > 0) {
                    piece.speed -= 2;
                }
                // Clears timers 0-2 and both item slots; timer 3, and the variant it governs, are
                // left as they are.
                for (int i = 0; i <= 2; i++) {
                    powerUpTimers[i] = 0;
                    if (i < 2) {
                        items[i] = null;
                    }
                }

                // movePiece and movePawns raise stage before calling Setstate(3); a stage above 4
                // starts the next world at stage 1.
                if (stage > 4) {
                    stage = 1;
                    world++;
                }
                // Past world 5 every level is done: state 5 shows its screen and then leads to
                // gameOver.
                if (world > 5) {
                    Setstate(5);
                    midlet.resetHighScore();
                    return;
                }
                if (lives == 0) {
                    Setstate(2);
                    return;
                } else {
                    // World 1 needs 10 kills and world 5 needs 30. Example: world 2, stage 3 gives
                    // level 7; a level above midlet.level is stored there and saved through
                    // midlet.setHighScore.
                    pawnsToKill = 5 + world * 5;
                    level = (world - 1) * 4 + stage;
                    if (level > midlet.level) {
                        midlet.level = level;
                        midlet.setHighScore();
                    }
                    level = (world - 1) * 4 + stage;
                    if (level > midlet.level) {
                        midlet.level = level;
                        midlet.setHighScore();
                    }
                }
                state = 4;
                break;
            case 5:
                frameCounter = 0;
                state = 5;
                break;
            case 6:
                action = 0;
                state = 6;
                break;
        }
    }

    /**
     * Game loop. Each pass handles a pending soft-key action, advances the current state one
     * frame, repaints synchronously, then sleeps so the pass lasts at least 30 ms.
     */
    public void run() {
        Thread thread = Thread.currentThread();
        while (thread == gameThread) {
            long startTime = System.currentTimeMillis();
            // Soft keys are handled in every state before the state's own work: -6 resumes from
            // the pause screen, and -7 pauses play or, from the pause screen, leaves for the menu.
            if (action != 0) {
                if (action == -6) {
                    if (state != 0) {
                        if (state == 1) {
                            running = true;
                            Setstate(0);
                        }
                    }
                    action = 0;
                } else if (action == -7) {
                    // -7 during play sets running to false, which stops the play frame, and shows
                    // the pause screen.
                    if (state == 0) {
                        running = false;
                        Setstate(1);
                    } else if (state == 1) {
                        // Clearing gameThread ends the loop after this pass, and paint then draws
                        // nothing.
                        gameThread = null;
                        releaseImages();
                        midlet.mainMenu(true);
                    }
                    action = 0;
                }
            }
            switch (state) {
                default:
                    break;
                // States 2, 3 and 5 show their screen for 100 frames, a little over 3 seconds at
                // the 30 ms pace.
                case 2:
                    frameCounter++;
                    if (frameCounter > 100) {
                        gameOver();
                    }
                    break;
                case 3:
                    frameCounter++;
                    if (frameCounter > 100) {
                        Setstate(4);
                    }
                    break;
                case 5:
                    frameCounter++;
                    if (frameCounter > 100) {
                        frameCounter = 0;
                        gameOver();
                    }
                    break;
                case 4:
                    frameCounter++;
                    // From level 2 on, the marker walks mapPath[level - 1] one point every 10
                    // frames, and the intro follows the last point. Level 5's path has 13 points,
                    // so state 6 starts at frame 130. Level 1 has no walk; frameCounter rises
                    // twice a frame there, so the intro comes after about 60 frames.
                    if (level - 1 > 0) {
                        if (frameCounter % 10 == 0) {
                            mapStep++;
                        }
                        if (mapStep < mapPath[level - 1].length) {
                            markerX = mapPath[level - 1][mapStep][0];
                            markerY = mapPath[level - 1][mapStep][1];
                        } else {
                            Setstate(6);
                        }
                    } else {
                        frameCounter++;
                        if (frameCounter > 120) {
                            Setstate(6);
                        }
                    }
                    break;
                // Intro screen; a fire press starts play.
                case 6:
                    frameCounter++;
                    if (action == 5) {
                        action = 0;
                        Setstate(0);
                    }
                    break;
                case 0:
                    // running is false while paused from play, and then the play frame does
                    // nothing.
                    if (running) {
                        try {
                            if (action != 0) {
                                if (action == 11) {
                                    // Diagonal keys only act when piece.variant is above 1, the types
                                    // isValidMove lets move diagonally. They keep the cursor
                                    // within rows 0-7 and columns 0-7.
                                    if (piece != null && piece.variant > 1 && cursorCol > 0 && cursorRow > 0) {
                                        cursorRow--;
                                        cursorCol--;
                                        selectedRow = cursorRow;
                                        selectedCol = cursorCol;
                                    }
                                } else if (action == 13) {
                                    if (piece != null && piece.variant > 1 && cursorCol < 7 && cursorRow > 0) {
                                        cursorRow--;
                                        cursorCol++;
                                        selectedRow = cursorRow;
                                        selectedCol = cursorCol;
                                    }
                                } else if (action == 17) {
                                    if (piece != null && piece.variant > 1 && cursorCol > 0 && cursorRow < 7) {
                                        cursorRow++;
                                        cursorCol--;
                                        selectedRow = cursorRow;
                                        selectedCol = cursorCol;
                                    }
                                } else if (action == 19) {
                                    if (piece != null && piece.variant > 1 && cursorCol < 7 && cursorRow < 7) {
                                        cursorRow++;
                                        cursorCol++;
                                        selectedRow = cursorRow;
                                        selectedCol = cursorCol;
                                    }
                                } else if (action == 3) {
                                    // Straight keys need the piece idle or a piece being placed,
                                    // and they stop at the board edge.
                                    if (pieceSelectable || placingPiece) {
                                        if (cursorCol > 0) {
                                            cursorCol--;
                                        }
                                        selectedRow = cursorRow;
                                        selectedCol = cursorCol;
                                    }
                                } else if (action == 4) {
                                    if (pieceSelectable || placingPiece) {
                                        if (cursorCol < 7) {
                                            cursorCol++;
                                        }
                                        selectedRow = cursorRow;
                                        selectedCol = cursorCol;
                                    }
                                } else if (action == 1) {
                                    if (pieceSelectable || placingPiece) {
                                        if (cursorRow > 0) {
                                            cursorRow--;
                                        }
                                        selectedRow = cursorRow;
                                        selectedCol = cursorCol;
                                    }
                                } else if (action == 2) {
                                    if (pieceSelectable || placingPiece) {
                                        if (cursorRow < 7) {
                                            cursorRow++;
                                        }
                                        selectedRow = cursorRow;
                                        selectedCol = cursorCol;
                                    }
                                } else if (action == 5) {
                                    // Placing: the cursor snaps back to the last selected cell,
                                    // and if that cell was empty at the last check the piece is
                                    // created there. The board cell is not written yet; movePiece
                                    // writes 12 where the piece next arrives.
                                    if (placingPiece) {
                                        cursorRow = selectedRow;
                                        cursorCol = selectedCol;
                                        if (validTarget) {
                                            placingPiece = false;
                                            validTarget = false;
                                            pieceSelectable = true;
                                            frameCounter = 0;
                                            animFrame = -1;
                                            piece = new Obstacle(this, cursorRow, cursorCol, 0, 0, 6);
                                        }
                                    } else if (validTarget && piece.state == 0) {
                                        for (int i = 0; i <= 9; i++) {
                                            if (cursorRow == pawns[i].row && cursorCol == pawns[i].col && pawns[i].stage == 0) {
                                                pawns[i].stage = 1;
                                            }
                                        }

                                        pieceSelectable = false;
                                        validTarget = false;
                                        board[piece.i][piece.j] = 10;
                                        pieceX = piece.j * 30;
                                        pieceY = 42 + piece.i * 30;
                                        pieceMoving = true;
                                    }
                                }
                                // After any key, validTarget is worked out again for the cursor's
                                // new cell.
                                if (piece != null) {
                                    validTarget = isValidMove(piece.variant, cursorRow, cursorCol);
                                }
                                action = 0;
                            }
                            // The pawn cycle only runs once a piece is on the board.
                            if (!placingPiece) {
                                // Slide phase: pawnStep climbs by speed while movePawns animates.
                                // Past 29 the phase ends, and pawnStep keeps counting from there.
                                if (pawnsMoving) {
                                    pawnStep += speed;
                                    if (pawnStep > 29) {
                                        pawnsMoving = false;
                                    }
                                } else {
                                    // Idle phase: the next step starts when pawnStep reaches 129 -
                                    // 4 * stage + speed. With speed 2 at stage 1 the bar is 127,
                                    // first met at 128, so a full cycle takes 64 frames; at stage
                                    // 4 the bar is 115, met at 116, which is 58 frames.
                                    pawnStep += speed;
                                    if (pawnStep >= 129 - (stage << 2) + speed) {
                                        pawnStep = 0;
                                        if (!frozen) {
                                            advancePawns();
                                            // isValidMove tests a cell against the piece's cell,
                                            // and each rule is symmetric, so passing the enemy's
                                            // own cell asks whether the piece lies on the enemy's
                                            // lines. The check is skipped while a pawn capture
                                            // runs or the piece is moving.
                                            if (enemy != null && !pawnAttacking) {
                                                if (!pieceMoving && enemy.state == 0) {
                                                    enemyAttacking = isValidMove(enemy.variant, enemy.i, enemy.j);
                                                }
                                                // Once attacking, the piece is marked as being taken
                                                // and the enemy's cell is emptied, so moveEnemy can
                                                // slide it.
                                                if (enemyAttacking) {
                                                    midlet.startPlayer(0);
                                                    piece.state = 1;
                                                    board[enemy.i][enemy.j] = 10;
                                                }
                                            }
                                        }
                                    } else if (pawnStep > 84 - (stage << 2) && pawnStep == 84 - (stage << 2) + speed && !frozen) {
                                        // A pawn spawns when a value 0-7 falls below 3 + stage:
                                        // half the time at stage 1, seven times in eight at stage
                                        // 4.
                                        if (Math.abs(random.nextInt()) % 8 < 3 + stage) {
                                            spawnPawn();
                                        }
                                        // Each filled item slot ages by one per event; once age
                                        // passes 5, the slot and its cell are cleared.
                                        for (int i = 0; i <= 1; i++) {
                                            if (items[i] != null) {
                                                items[i].age++;
                                                if (items[i].age > 5) {
                                                    board[items[i].row][items[i].col] = 10;
                                                    items[i] = null;
                                                }
                                            }
                                        }

                                        // Every sixth event brings one try at placing an item.
                                        // Only the first empty slot is considered, in a random
                                        // cell of rows 1-7, and if that cell is taken nothing is
                                        // placed until the next try.
                                        itemTimer++;
                                        if (itemTimer == 6) {
                                            itemTimer = 0;
                                            for (int i = 0; i <= 1; i++) {
                                                if (items[i] == null) {
                                                    int row = 1 + Math.abs(random.nextInt() % 7);
                                                    int col = Math.abs(random.nextInt() % 8);
                                                    if (board[row][col] == 10) {
                                                        items[i] = new Effect(this, itemTypes[Math.abs(random.nextInt() % itemTypeCounts[world - 1])], row, col);
                                                        board[row][col] = (byte) items[i].type;
                                                    }
                                                    break;
                                                }
                                            }

                                            // From world 2 on, the crack is placed in a random
                                            // empty cell of rows 1-2, or moved there with its old
                                            // cell freed; a taken cell means no change this time.
                                            if (world > 1) {
                                                if (crack == null) {
                                                    int row = 1 + Math.abs(random.nextInt() % 2);
                                                    int col = Math.abs(random.nextInt() % 8);
                                                    if (board[row][col] == 10) {
                                                        crack = new Effect(this, 9, row, col);
                                                        board[row][col] = 9;
                                                    }
                                                } else {
                                                    int row = 1 + Math.abs(random.nextInt() % 2);
                                                    int col = Math.abs(random.nextInt() % 8);
                                                    if (board[row][col] == 10) {
                                                        board[crack.row][crack.col] = 10;
                                                        crack.row = row;
                                                        crack.col = col;
                                                        board[row][col] = (byte) crack.type;
                                                    }
                                                }
                                                // From world 3 on, with no enemy present, one try at
                                                // a random empty cell of rows 1-4. The variant world
                                                // - 2 gives 1 in world 3 up to 3 in world 5. The
                                                // enemy's cell is not written to the board here.
                                                if (world > 2 && enemy == null) {
                                                    int row = 1 + Math.abs(random.nextInt() % 4);
                                                    int col = Math.abs(random.nextInt() % 8);
                                                    if (board[row][col] == 10) {
                                                        enemy = new Piece(this, row, col, world - 2, 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // While placing, any empty cell is a valid target.
                                validTarget = board[cursorRow][cursorCol] == 10;
                            }
                            if (pawnsMoving) {
                                movePawns();
                            }
                            if (pieceMoving) {
                                movePiece();
                            }
                            // piece.state 1 plays an animation with no end here; the piece stays until
                            // the attacker's move clears it. piece.state 2 ends once animFrame passes
                            // 6, about 42 frames, and then leaves the player to place a new piece.
                            if (piece != null) {
                                if (piece.state == 1) {
                                    frameCounter++;
                                    animFrame = frameCounter >> 2;
                                } else if (piece.state == 2) {
                                    frameCounter++;
                                    animFrame = frameCounter / 6;
                                    if (animFrame > 6) {
                                        piece = null;
                                        crack = null;
                                        placingPiece = true;
                                        pieceSelectable = false;
                                    }
                                }
                            }
                            if (enemy != null) {
                                // The enemy's blast shows images 0-3 for four frames each, about
                                // 16 frames, then the enemy is removed. It uses the same
                                // frameCounter and animFrame as the piece's animations.
                                if (enemy.state == 1) {
                                    frameCounter++;
                                    animFrame = frameCounter >> 2;
                                    if (animFrame > 3) {
                                        animFrame = -1;
                                        frameCounter = 0;
                                        enemy = null;
                                    }
                                }
                            }
                            // A pawn with stage 10 plays four blast images at four frames each, then
                            // goes back to stage 11, which spawnPawn treats as a free slot.
                            for (int i = 0; i <= 9; i++) {
                                if (pawns[i].stage == 10) {
                                    pawns[i].counter++;
                                    pawns[i].blastFrame = pawns[i].counter >> 2;
                                    if (pawns[i].blastFrame > 3) {
                                        pawns[i].stage = 11;
                                        pawns[i].counter = 0;
                                        pawns[i].blastFrame = -1;
                                        pawns[i].row = -1;
                                        pawns[i].col = -1;
                                    }
                                }
                            }

                            // Advances the animated item sprites: types 0 and 5 cycle through 9
                            // steps, 1 through 5 and 4 through 8, each after a set number of
                            // ticks. Both slots add to the one itemAnimTimer, so with two animated
                            // items it rises twice a frame, and whichever slot passes its limit
                            // takes the step.
                            for (int i = 0; i <= 1; i++) {
                                if (items[i] != null) {
                                    switch (items[i].type) {
                                        case 0:
                                            itemAnimTimer++;
                                            if (itemAnimTimer > 3) {
                                                itemAnimTimer = 0;
                                                items[i].step++;
                                                items[i].step %= 9;
                                            }
                                            break;
                                        case 1:
                                            itemAnimTimer++;
                                            if (itemAnimTimer > 6) {
                                                itemAnimTimer = 0;
                                                items[i].step++;
                                                items[i].step %= 5;
                                            }
                                            break;
                                        case 4:
                                            itemAnimTimer++;
                                            if (itemAnimTimer > 8) {
                                                itemAnimTimer = 0;
                                                items[i].step++;
                                                items[i].step %= 8;
                                            }
                                            break;
                                        case 5:
                                            itemAnimTimer++;
                                            if (itemAnimTimer > 6) {
                                                itemAnimTimer = 0;
                                                items[i].step++;
                                                items[i].step %= 9;
                                            }
                                            break;
                                    }
                                }
                            }

                            // The enemy slides one frame while its attack holds.
                            if (enemyAttacking) {
                                moveEnemy();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    break;
            }
            // serviceRepaints blocks until paint finishes, so each frame is drawn before the next
            // update.
            repaint();
            serviceRepaints();
            try {
                long elapsed;
                // Sleeps out the rest of a 30 ms frame; a slower pass goes straight on.
                if ((elapsed = System.currentTimeMillis() - startTime) < 30) {
                    Thread.sleep(30 - elapsed);
                }
            } catch (Exception exception) {
            }
        }

    }

    public void showNotify() {
    }

    /**
     * Called when the canvas is hidden: switches to the pause screen and leaves running as it was.
     */
    public void hideNotify() {
        state = 1;
    }

    /**
     * Activates the first slot with stage 11 at row -1, above the board, in a column no other waiting
     * pawn holds. If all eight columns are held, it picks any column. At most one pawn per call;
     * if no slot is free, nothing happens.
     */
    public final void spawnPawn() {
        // Columns 0-7 start as candidates; only the first eight entries of each array are used.
        int[] columns = new int[10];
        int[] freeColumns = new int[10];
        int freeCount = 0;
        for (int i = 0; i < 8; i++) {
            columns[i] = i;
            freeColumns[i] = i;
        }

        for (int i = 0; i <= 9; i++) {
            if (pawns[i].stage == 11) {
                // Skip columns where a pawn is already waiting to enter
                for (int j = 0; j <= 9; j++) {
                    if (pawns[j].row == -1 && pawns[j].col != -1) {
                        columns[pawns[j].col] = -1;
                    }
                }

                // Collects the columns still open. For example, pawns waiting in columns 2 and 5
                // leave 0, 1, 3, 4, 6 and 7, with freeCount 6.
                for (int j = 0; j < 8; j++) {
                    if (columns[j] != -1) {
                        freeColumns[freeCount] = columns[j];
                        freeCount++;
                    }
                }

                pawns[i].row = -1;
                if (freeCount == 0) {
                    pawns[i].col = Math.abs(random.nextInt() % 8);
                } else {
                    pawns[i].col = freeColumns[Math.abs(random.nextInt() % freeCount)];
                }
                // Stage 0 makes it a live pawn, which advancePawns will step into row 0.
                pawns[i].stage = 0;
                pawns[i].offsetX = 0;
                pawns[i].offsetY = 0;
                pawns[i].counter = 0;
                pawns[i].blastFrame = -1;
                return;
            }
        }

    }

    /**
     * Starts one board step for every idle pawn whose cell below is empty, freeing its current
     * cell (a pawn at row -1 has none to free). Then, if piece.state is 0, the first pawn diagonally
     * in front of a 12 cell captures it; pawnAttacking keeps this to one capture at a time. It
     * reads piece, so it is only called while placingPiece is false.
     */
    public final void advancePawns() {
        for (int i = 0; i <= 9; i++) {
            // row + 1 < 9 lets a pawn step into row 8, the off-board row used for escapes.
            if (pawns[i].stage == 0 && pawns[i].row + 1 < 9 && board[pawns[i].row + 1][pawns[i].col] == 10) {
                pawns[i].stage = 2;
                if (pawns[i].row >= 0) {
                    board[pawns[i].row][pawns[i].col] = 10;
                }
            }
        }

        // Capture check: a pawn on rows 0-6 looks at the two cells diagonally below. Right is
        // tried before left; stage 4 captures down-right and stage 3 down-left, and movePawns
        // animates the capture. The pawn's cell is emptied as it leaves.
        if (piece.state == 0) {
            for (int i = 0; i <= 9; i++) {
                if (!pawnAttacking && pawns[i].row + 1 <= 7 && pawns[i].row > -1) {
                    if (pawns[i].col + 1 < 8 && board[pawns[i].row + 1][pawns[i].col + 1] == 12) {
                        piece.state = 1;
                        pawns[i].stage = 4;
                        board[pawns[i].row][pawns[i].col] = 10;
                        pawnAttacking = true;
                        midlet.startPlayer(0);
                    } else if (pawns[i].col - 1 >= 0 && board[pawns[i].row + 1][pawns[i].col - 1] == 12) {
                        piece.state = 1;
                        pawns[i].stage = 3;
                        board[pawns[i].row][pawns[i].col] = 10;
                        pawnAttacking = true;
                        midlet.startPlayer(0);
                    }
                }
            }

        }
        // Set even when no pawn stepped, so every cycle spends a slide phase.
        pawnsMoving = true;
    }

    /**
     * Animates each pawn one frame according to its stage: 2 a straight step down, 4 and 3 a
     * diagonal capture. A finished step writes the pawn's new cell, but contact with the piece,
     * whose cell holds 12, kills the pawn instead and counts toward pawnsToKill.
     */
    public final void movePawns() {
        for (int i = 0; i <= 9; i++) {
            switch (pawns[i].stage) {
                case 2:
                    // A straight step takes 15 frames at speed 2: offsetY passes 29 when it
                    // reaches 30.
                    pawns[i].offsetY += speed;
                    if (pawns[i].offsetY > 29) {
                        pawns[i].stage = 0;
                        pawns[i].offsetY = 0;
                        pawns[i].row++;
                        // The piece moved into this cell during the step: the pawn explodes and
                        // counts as a kill, and the cell keeps 12.
                        if (board[pawns[i].row][pawns[i].col] == 12) {
                            board[pawns[i].row][pawns[i].col] = 12;
                            pawns[i].stage = 10;
                            pawnsToKill--;
                            midlet.startPlayer(0);
                            if (pawnsToKill < 1) {
                                stage++;
                                Setstate(3);
                            }
                        } else {
                            board[pawns[i].row][pawns[i].col] = 11;
                        }

                        // Row 8 is off the board: the pawn escapes, its cell is cleared, and 5
                        // points are lost if the score has them.
                        if (pawns[i].row > 7) {
                            board[pawns[i].row][pawns[i].col] = 10;
                            pawns[i].stage = 10;
                            escapedPawns++;
                            if (score >= 5) {
                                score -= 5;
                            }
                            if (escapedPawns == 10) {
                                state = 2;
                            }
                        }
                    } else if (board[pawns[i].row + 1][pawns[i].col] == 12 && pawns[i].row > -1) {
                        board[pawns[i].row][pawns[i].col] = 10;
                        pawns[i].stage = 10;
                        pawnsToKill--;
                        midlet.startPlayer(0);
                        if (pawnsToKill < 1) {
                            stage++;
                            Setstate(3);
                        }
                    }
                    break;
                // Capture down-right: after 30 pixels on both axes the pawn stands in the piece's
                // cell and writes 11 there. The piece and a life are lost, and the player places a
                // new piece next.
                case 4:
                    pawns[i].offsetX += speed;
                    pawns[i].offsetY += speed;
                    if (pawns[i].offsetX > 29) {
                        pawns[i].row++;
                        pawns[i].col++;
                        board[pawns[i].row][pawns[i].col] = 11;
                        pawns[i].offsetX = 0;
                        pawns[i].offsetY = 0;
                        pawns[i].stage = 0;
                        pawnAttacking = false;
                        placingPiece = true;
                        pieceSelectable = false;
                        piece = null;
                        lives--;
                        if (lives == 0) {
                            Setstate(2);
                        }
                    }
                    break;
                // Mirror of stage 4, down and to the left.
                case 3:
                    pawns[i].offsetX -= speed;
                    pawns[i].offsetY += speed;
                    if (pawns[i].offsetX < -29) {
                        pawns[i].row++;
                        pawns[i].col--;
                        board[pawns[i].row][pawns[i].col] = 11;
                        pawns[i].offsetX = 0;
                        pawns[i].offsetY = 0;
                        pawns[i].stage = 0;
                        pawnAttacking = false;
                        placingPiece = true;
                        pieceSelectable = false;
                        piece = null;
                        lives--;
                        if (lives == 0) {
                            Setstate(2);
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Per-frame enemy attack. While the enemy is off the border (rows 1-6, columns 1-5), a pawn in
     * the first cell toward the piece calls off the attack. For variant 1 and 3 this checks rows and
     * columns; for variant 2 and 3 off those lines it checks diagonals. An attacking enemy moves 9
     * pixels a frame on each axis toward the piece, and on reaching its cell it takes the piece and
     * a life.
     */
    public final void moveEnemy() {
        if (enemy.i + 1 < 8 && enemy.j + 1 < 7 && enemy.i - 1 > -1 && enemy.j - 1 > -1) {
            switch (enemy.variant) {
                case 1:
                case 3:
                    // Straight attack is blocked by a pawn next to the enemy
                    if (enemy.j == piece.j) {
                        if (enemy.i < piece.i) {
                            if (board[enemy.i + 1][enemy.j] == 11) {
                                enemyAttacking = false;
                            }
                        } else if (board[enemy.i - 1][enemy.j] == 11) {
                            enemyAttacking = false;
                        }
                    } else if (enemy.i == piece.i) {
                        if (enemy.j < piece.j) {
                            if (board[enemy.i][enemy.j + 1] == 11) {
                                enemyAttacking = false;
                            }
                        } else if (board[enemy.i][enemy.j - 1] == 11) {
                            enemyAttacking = false;
                        }
                    }
                    break;
            }
            if (enemyAttacking && enemy.i != piece.i && enemy.j != piece.j) {
                switch (enemy.variant) {
                    case 2:
                    case 3:
                        if (enemy.i > piece.i) {
                            if (enemy.j > piece.j) {
                                if (board[enemy.i - 1][enemy.j - 1] == 11) {
                                    enemyAttacking = false;
                                }
                            } else if (board[enemy.i - 1][enemy.j + 1] == 11) {
                                enemyAttacking = false;
                            }
                        } else {
                            if (enemy.j > piece.j) {
                                if (board[enemy.i + 1][enemy.j - 1] == 11) {
                                    enemyAttacking = false;
                                }
                            } else if (board[enemy.i + 1][enemy.j + 1] == 11) {
                                enemyAttacking = false;
                            }
                        }
                        break;
                }
            }
        }
        // Each axis gains 9 pixels a frame toward the piece. At 30 or more the enemy enters the
        // next cell and the 6-pixel overshoot is dropped, so a cell takes 4 frames. The blocking
        // tests above run again every frame from the enemy's current cell. enemy.x and enemy.y are
        // the pixel origin paint uses during the slide.
        if (enemyAttacking) {
            piece.state = 1;
            pieceMoving = false;
            if (piece.i > enemy.i) {
                enemyOffsetY += 9;
                if (enemyOffsetY >= 30) {
                    enemyOffsetY = 0;
                    enemy.i++;
                    enemy.y = 42 + enemy.i * 30;
                }
            } else if (piece.i < enemy.i) {
                enemyOffsetY -= 9;
                if (enemyOffsetY <= -30) {
                    enemyOffsetY = 0;
                    enemy.i--;
                    enemy.y = 42 + enemy.i * 30;
                }
            }
            if (piece.j > enemy.j) {
                enemyOffsetX += 9;
                if (enemyOffsetX >= 30) {
                    enemyOffsetX = 0;
                    enemy.j++;
                    enemy.x = enemy.j * 30;
                }
            } else if (piece.j < enemy.j) {
                enemyOffsetX -= 9;
                if (enemyOffsetX <= -30) {
                    enemyOffsetX = 0;
                    enemy.j--;
                    enemy.x = enemy.j * 30;
                }
            }
        }
        // When the attack is called off, the enemy is written to the board as 13 and piece.state goes
        // back to 0.
        if (!enemyAttacking) {
            board[enemy.i][enemy.j] = 13;
            piece.state = 0;
            return;
        }
        // On reaching the piece's cell the enemy takes it: the cell becomes 13, the cursor moves
        // there, and a life is lost.
        if (enemy.i == piece.i && enemy.j == piece.j) {
            board[enemy.i][enemy.j] = 13;
            cursorRow = enemy.i;
            cursorCol = enemy.j;
            enemyAttacking = false;
            piece = null;
            placingPiece = true;
            lives--;
            frameCounter = 0;
            animFrame = -1;
            if (lives == 0) {
                Setstate(2);
            }
        }
    }

    /**
     * Moves the piece toward the cursor each frame. Type 0 goes along columns first, then rows, at
     * piece.speed pixels a frame. The others move both axes at 9 pixels, so one cell takes 4 frames
     * (9, 18, 27, 36). The sub-cell remainder is dropped at each cell change.
     */
    public final void movePiece() {
        if (piece != null) {
            switch (piece.variant) {
                default:
                    break;
                case 0:
                    // Type 0 moves horizontally to the target column first, then vertically to the
                    // target row, and it does not stop for pawns on the way.
                    if (cursorCol > piece.j) {
                        pieceOffsetX += piece.speed;
                        if (pieceOffsetX >= 30) {
                            pieceOffsetX = 0;
                            piece.j++;
                            pieceX = piece.j * 30;
                        }
                    } else if (cursorCol < piece.j) {
                        pieceOffsetX -= piece.speed;
                        if (pieceOffsetX <= -30) {
                            pieceOffsetX = 0;
                            piece.j--;
                            pieceX = piece.j * 30;
                        }
                    } else if (cursorRow > piece.i) {
                        pieceOffsetY += piece.speed;
                        if (pieceOffsetY >= 30) {
                            pieceOffsetY = 0;
                            piece.i++;
                            pieceY = 42 + piece.i * 30;
                        }
                    } else if (cursorRow < piece.i) {
                        pieceOffsetY -= piece.speed;
                        if (pieceOffsetY <= -30) {
                            pieceOffsetY = 0;
                            piece.i--;
                            pieceY = 42 + piece.i * 30;
                        }
                    }
                    break;
                case 3:
                case 2:
                case 1:
                    // Types 1-3 move both axes at once, so a diagonal target is reached along the
                    // diagonal.
                    if (cursorRow > piece.i) {
                        pieceOffsetY += 9;
                        if (pieceOffsetY >= 30) {
                            pieceOffsetY = 0;
                            piece.i++;
                            pieceY = 42 + piece.i * 30;
                        }
                    } else if (cursorRow < piece.i) {
                        pieceOffsetY -= 9;
                        if (pieceOffsetY <= -30) {
                            pieceOffsetY = 0;
                            piece.i--;
                            pieceY = 42 + piece.i * 30;
                        }
                    }
                    if (cursorCol > piece.j) {
                        pieceOffsetX += 9;
                        if (pieceOffsetX >= 30) {
                            pieceOffsetX = 0;
                            piece.j++;
                            pieceX = piece.j * 30;
                        }
                    } else if (cursorCol < piece.j) {
                        pieceOffsetX -= 9;
                        if (pieceOffsetX <= -30) {
                            pieceOffsetX = 0;
                            piece.j--;
                            pieceX = piece.j * 30;
                        }
                    }
                    // Stop on the first pawn in the way
                    if (board[piece.i][piece.j] == 11) {
                        // Moving the target onto the pawn's cell makes the arrival check below
                        // fire now, so that pawn is the one captured.
                        cursorRow = piece.i;
                        cursorCol = piece.j;
                    }
                    break;
            }
            // Arrival. Power-up timers count finished moves, not time, and they run down before
            // this move's pickup is applied, so a fresh pickup keeps its full count. For example,
            // timer 0 lasts 5 moves and then takes back the 2 added to piece.speed. Timer 1 ends
            // frozen after 3 moves, and timer 3 sets piece.variant back to 0 after 3.
            if (cursorRow == piece.i && cursorCol == piece.j) {
                for (int i = 0; i <= 3; i++) {
                    if (powerUpTimers[i] > 0) {
                        powerUpTimers[i]--;
                        if (powerUpTimers[i] == 0) {
                            switch (i) {
                                case 0:
                                    piece.speed -= 2;
                                    break;
                                case 1:
                                    frozen = false;
                                    break;
                                case 3:
                                    piece.variant = 0;
                                    break;
                            }
                        }
                    }
                }

                // Arrival ends the slide; piece.i and piece.j already equal the cursor at this
                // point.
                pieceMoving = false;
                piece.i = cursorRow;
                piece.j = cursorCol;
                if (piece.i > -1) {
                    // A pawn here is captured for 5 points and one kill. The cell gets 12, or 10
                    // while the shield timer runs; the capture and contact checks on the pawn side
                    // look for 12, so a piece on a 10 cell goes unseen by them.
                    if (board[piece.i][piece.j] == 11) {
                        for (int i = 0; i <= 9; i++) {
                            if (pawns[i].row == piece.i && pawns[i].col == piece.j) {
                                midlet.startPlayer(0);
                                board[piece.i][piece.j] = (byte) (powerUpTimers[2] < 1 ? 12 : 10);
                                pawns[i].stage = 10;
                                score += 5;
                                pawnsToKill--;
                                if (pawnsToKill < 1) {
                                    stage++;
                                    Setstate(3);
                                }
                            }
                        }

                    } else if (board[piece.i][piece.j] == 13) {
                        // The enemy is taken only while idle: its blast starts and 20 points are
                        // added.
                        if (enemy != null && enemy.state == 0) {
                            midlet.startPlayer(0);
                            enemy.state = 1;
                            score += 20;
                            board[piece.i][piece.j] = (byte) (powerUpTimers[2] < 1 ? 12 : 10);
                        }
                    } else if (board[piece.i][piece.j] == 9) {
                        midlet.startPlayer(0);
                        board[piece.i][piece.j] = 10;
                        piece.state = 2;
                        animFrame = 1;
                        lives--;
                        if (lives == 0) {
                            Setstate(2);
                        }
                    } else {
                        // Only the item slot that lies under the piece takes effect; the cell is
                        // then written as 12, or as 10 while the shield runs.
                        for (int i = 0; i <= 1; i++) {
                            if (items[i] != null && items[i].row == piece.i && items[i].col == piece.j) {
                                // Cells below 9 hold item codes; the switch below reads the code
                                // from the board, not from items[i].type.
                                if (board[piece.i][piece.j] < 9) {
                                    midlet.startPlayer(0);
                                }
                                switch (board[piece.i][piece.j]) {
                                    case 0:
                                        score += 10;
                                        items[i] = null;
                                        break;
                                    case 1:
                                        // Speed boost: piece.speed, which only type 0 uses for its
                                        // slide, gains 2 pixels a frame for five moves.
                                        piece.speed += 2;
                                        powerUpTimers[0] = 5;
                                        items[i] = null;
                                        break;
                                    case 2:
                                        // Freeze: the pawn cycle stops for three moves.
                                        powerUpTimers[1] = 3;
                                        frozen = true;
                                        items[i] = null;
                                        break;
                                    case 3:
                                        items[i] = null;
                                        // Bomb destroys pawns a knight's move away
                                        for (int j = 0; j <= 9; j++) {
                                            // Example: with the piece at row 4, column 4, pawns at
                                            // (3, 6), (5, 2), (2, 3) or (6, 5) are blasted. These
                                            // blasts add no score and do not lower pawnsToKill.
                                            if (pawns[j].row > -1 && (Math.abs(pawns[j].row - piece.i) == 1
                                                    && Math.abs(pawns[j].col - piece.j) == 2 || Math.abs(pawns[j].row
                                                    - piece.i) == 2 && Math.abs(pawns[j].col - piece.j) == 1)) {
                                                board[pawns[j].row][pawns[j].col] = 10;
                                                pawns[j].stage = 10;
                                                midlet.startPlayer(0);
                                            }
                                        }

                                        break;
                                    case 4:
                                        // Shield: for three moves the piece's cell is written as
                                        // 10 instead of 12.
                                        powerUpTimers[2] = 3;
                                        items[i] = null;
                                        break;
                                    case 5:
                                        lives++;
                                        items[i] = null;
                                        break;
                                    case 6:
                                        // Items 6-8 turn the piece into variant 1, 2 or 3 for
                                        // three moves.
                                        piece.variant = 1;
                                        powerUpTimers[3] = 3;
                                        items[i] = null;
                                        break;
                                    case 7:
                                        piece.variant = 2;
                                        powerUpTimers[3] = 3;
                                        items[i] = null;
                                        break;
                                    case 8:
                                        piece.variant = 3;
                                        powerUpTimers[3] = 3;
                                        items[i] = null;
                                        break;
                                }
                            }
                        }
                        // Pawn and enemy arrivals wrote the cell in their own branches, and the
                        // crack cell was emptied; every other arrival, on an item or an empty
                        // cell, writes the piece's cell here.
                        board[piece.i][piece.j] = (byte) (powerUpTimers[2] < 1 ? 12 : 10);

                    }
                }
                // The piece may be given a new target, but fire still needs piece.state 0.
                pieceSelectable = true;
            }
        }
    }

    /**
     * Tests the move rule of pieceType from the piece's cell to (row, col): 0 a knight's jump, 1
     * the same row or column, 2 the same diagonal, 3 either of the last two, and any other type
     * fails. Cells in between are not checked, and for types 1-3 the piece's own cell passes too.
     * Example: from (4, 4), type 0 accepts (2, 3) and rejects (2, 2). Reads piece, so for types
     * 0-3 piece must be set.
     */
    public final boolean isValidMove(int pieceType, int row, int col) {
        switch (pieceType) {
            default:
                break;
            case 0:
                if (Math.abs(row - piece.i) == 1 && Math.abs(col - piece.j) == 2) {
                    return true;
                }
                if ((Math.abs(row - piece.i) == 2) && (Math.abs(col - piece.j) == 1)) {
                    return true;
                }
                break;
            case 1:
                if ((row == piece.i) || (col == piece.j)) {
                    return true;
                }
                break;
            case 2:
                if (Math.abs(piece.i - row) == Math.abs(piece.j - col)) {
                    return true;
                }
                break;
            case 3:
                if (Math.abs(piece.i - row) == Math.abs(piece.j - col)) {
                    return true;
                }
                if ((row == piece.i) || (col == piece.j)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Draws the screen for the current state. Board cells are 30 pixels with row 0 at y = 42, and
     * animated sprites are drawn by clipping to one frame and shifting a strip image left by the
     * frame width times the frame index.
     */
    public void paint(Graphics g) {
        if (gameThread == null) {
            return;
        }
        switch (state) {
            default:
                break;
            case 0:
                // Play screen: the HUD at top and bottom, then tiles, pawns, items, crack, piece,
                // enemy and cursor in that order, so each later layer draws on top.
                g.translate(offsetX, offsetY);
                g.setColor(13107200);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                g.drawImage(textImage, canvasWidth - 12, 2, Graphics.RIGHT | Graphics.TOP);
                g.drawImage(levelImage, 10, 18, Graphics.LEFT | Graphics.TOP);
                drawNumber(level, 75, 18, g);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.drawImage(scoreImage, 65, canvasHeight - 22, Graphics.LEFT | Graphics.TOP);
                midlet.drawString("x", g, 30, canvasHeight - 26, 1, canvasWidth, 0);
                midlet.drawString("x", g, 200, canvasHeight - 26, 1, canvasWidth, 0);
                drawNumber(lives, 35, canvasHeight - 22, g);
                drawNumber(pawnsToKill, 205, canvasHeight - 22, g);
                drawNumber(score, 125, canvasHeight - 22, g);
                g.drawImage(lifeIconImage, 2, canvasHeight - 34, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.drawImage(leftIconImage, 205, 284, Graphics.RIGHT | Graphics.TOP);
                // Limits drawing to the board band that starts at y = 42 and is 240 pixels high,
                // covered by four 60-pixel tiles each way. A pawn waiting at row -1 sits at y = 12
                // + offsetY and is clipped here, so it slides into view as it steps into row 0.
                g.setClip(0, 42, 242, 240);
                for (int i = 0; i <= 3; i++) {
                    for (int j = 0; j <= 3; j++) {
                        g.drawImage(tileImages[world - 1], i * 60, 42 + j * 60, Graphics.LEFT | Graphics.TOP);
                    }

                }

                // Pawns in stages 0-4 are drawn at their cell plus their offset, with the freeze
                // image in place of each pawn while frozen; free slots, stage 11, are not drawn.
                for (int i = 0; i <= 9; i++) {
                    if (pawns[i].stage < 10) {
                        if (frozen) {
                            g.drawImage(itemImages[2], pawns[i].col * 30 + pawns[i].offsetX, 42 + pawns[i].row * 30 + pawns[i].offsetY, Graphics.LEFT | Graphics.TOP);
                        } else {
                            g.drawImage(pawnImage, pawns[i].col * 30 + pawns[i].offsetX, 42 + pawns[i].row * 30 + pawns[i].offsetY, Graphics.LEFT | Graphics.TOP);
                        }
                    } else if (pawns[i].stage == 10) {
                        g.setClip(0, 42, 242, 240);
                        // Blast frames are 55 x 61 pixels placed 16 left of and 20 above the cell;
                        // blastFrame 2 shifts the strip 110 pixels left.
                        g.clipRect(pawns[i].col * 30 - 16, 42 + pawns[i].row * 30 - 20, 55, 61);
                        g.drawImage(blastImage, pawns[i].col * 30 - pawns[i].blastFrame * 55 - 16, 42 + pawns[i].row * 30 - 20, Graphics.LEFT | Graphics.TOP);
                        g.setClip(0, 42, 242, 240);
                    }
                }

                // Each item is clipped to its cell so that only its current frame shows.
                for (int i = 0; i <= 1; i++) {
                    if (items[i] != null) {
                        switch (items[i].type) {
                            case 0:
                            case 5:
                                g.setClip(items[i].col * 30, 42 + items[i].row * 30 + 2, 28, 30);
                                // Types 0 and 5 play out and back: step from 0 to 8 shows frames 0,
                                // 1, 2, 3, 4, 4, 3, 2, 1.
                                if (items[i].step < 5) {
                                    g.drawImage(itemImages[items[i].type], items[i].col * 30 - items[i].step * 28, 42 + items[i].row * 30 + 2, Graphics.LEFT | Graphics.TOP);
                                } else {
                                    g.drawImage(itemImages[items[i].type], items[i].col * 30 - (4 - items[i].step % 5) * 28, 42 + items[i].row * 30 + 2, Graphics.LEFT | Graphics.TOP);
                                }
                                break;
                            case 1:
                                g.setClip(items[i].col * 30 + 6, 42 + items[i].row * 30 + 6, 19, 21);
                                g.drawImage(itemImages[items[i].type], items[i].col * 30 + 6, 42 + items[i].row * 30 + 6, Graphics.LEFT | Graphics.TOP);
                                break;
                            case 4:
                                // Shield strip with 21-pixel frames, one per step.
                                g.setClip(items[i].col * 30 + 4, 42 + items[i].row * 30 + 2, 21, 30);
                                g.drawImage(itemImages[items[i].type], items[i].col * 30 + 4 - items[i].step * 21, 42 + items[i].row * 30 + 2, Graphics.LEFT | Graphics.TOP);
                                break;
                            default:
                                g.setClip(items[i].col * 30, 42 + items[i].row * 30, 30, 30);
                                g.drawImage(itemImages[items[i].type], items[i].col * 30, 42 + items[i].row * 30, Graphics.LEFT | Graphics.TOP);
                                break;
                        }
                        g.setClip(0, 0, canvasWidth, canvasHeight);
                    }
                }

                if (crack != null) {
                    g.drawImage(itemImages[9], crack.col * 30, 42 + crack.row * 30, Graphics.LEFT | Graphics.TOP);
                }
                // Nothing is drawn for the piece while a new one is being placed.
                if (piece != null && !placingPiece) {
                    if (piece.state == 1) {
                        g.setClip(0, 42, 242, 240);
                        g.clipRect(piece.j * 30 - 16, 42 + piece.i * 30 - 20, 55, 61);
                        g.drawImage(pieceBlastImage, piece.j * 30 - animFrame * 55 - 16, 42 + piece.i * 30 - 20, Graphics.LEFT | Graphics.TOP);
                        // Draws a 60 x 9 slice of titleImage, its rows 45-53, which climbs 2
                        // pixels above the cell's top edge per animFrame.
                        g.setClip(piece.j * 30, 42 + piece.i * 30 - animFrame * 2, 60, 9);
                        g.drawImage(titleImage, piece.j * 30, 42 + piece.i * 30 - animFrame * 2 - 45, Graphics.LEFT | Graphics.TOP);
                        g.setClip(0, 42, 242, 240);
                    } else if (piece.state == 2) {
                        // Strip with 30-pixel frames, indexed by animFrame.
                        g.setClip(piece.j * 30, 42 + piece.i * 30, 30, 30);
                        g.drawImage(itemImages[11], piece.j * 30 - animFrame * 30, 42 + piece.i * 30, Graphics.LEFT | Graphics.TOP);
                        g.drawImage(itemImages[11], piece.j * 30, 42 + piece.i * 30, Graphics.LEFT | Graphics.TOP);
                        g.setClip(0, 0, canvasWidth, canvasHeight);
                    } else if (pieceMoving) {
                        if (powerUpTimers[0] == 0) {
                            g.drawImage(pieceImages[piece.variant], pieceX + pieceOffsetX, pieceY + pieceOffsetY, Graphics.LEFT | Graphics.TOP);
                        } else {
                            g.drawImage(itemImages[10], pieceX + pieceOffsetX, pieceY + pieceOffsetY, Graphics.LEFT | Graphics.TOP);
                        }
                    } else if (powerUpTimers[0] == 0) {
                        g.drawImage(pieceImages[piece.variant], piece.j * 30, 42 + piece.i * 30, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(itemImages[10], piece.j * 30, 42 + piece.i * 30, Graphics.LEFT | Graphics.TOP);
                    }
                }
                if (enemy != null) {
                    if (enemy.state == 1) {
                        g.setClip(0, 42, 242, 240);
                        g.clipRect(enemy.j * 30 - 16, 42 + enemy.i * 30 - 20, 55, 61);
                        g.drawImage(blastImage, enemy.j * 30 - animFrame * 55 - 16, 42 + enemy.i * 30 - 20, Graphics.LEFT | Graphics.TOP);
                    } else if (enemyAttacking) {
                        // While sliding, the enemy is drawn at its cell origin plus its sub-cell
                        // offset.
                        g.drawImage(enemyImages[enemy.variant - 1], enemy.x + enemyOffsetX, enemy.y + enemyOffsetY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawImage(enemyImages[enemy.variant - 1], enemy.j * 30, 42 + enemy.i * 30, Graphics.LEFT | Graphics.TOP);
                    }
                }
                // The cursor image shows whether fire would act on this cell.
                if (validTarget) {
                    g.drawImage(selectValidImage, cursorCol * 30, 42 + cursorRow * 30, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(selectImage, cursorCol * 30, 42 + cursorRow * 30, Graphics.LEFT | Graphics.TOP);
                }
                g.setClip(0, 0, canvasWidth, canvasHeight);
                break;
            // Pause screen. A 12-pixel-high clip picks one band of statusImage: drawn at y = 118
            // with the clip at y = 154, it shows the image's rows 36-47. States 2, 3 and 5 use the
            // same method for rows 12-23, 0-11 and 24-35.
            case 1:
                g.setColor(13107200);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                for (int i = 0; i <= 3; i++) {
                    for (int j = 0; j <= 3; j++) {
                        g.drawImage(tileImages[world - 1], i * 60, 42 + j * 60, Graphics.LEFT | Graphics.TOP);
                    }

                }

                g.drawImage(bandImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                g.setClip(60, 154, 240, 12);
                g.drawImage(statusImage, 60, 118, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                // RESUME sits over the left soft key, -6, and MENU over the right, -7, the keys
                // run acts on in state 1.
                midlet.drawString("RESUME", g, 5, canvasHeight - 20, 0, 240, 0);
                midlet.drawString("MENU", g, canvasWidth - 2, canvasHeight - 20, 0, canvasWidth, 2);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                break;
            case 2:
                g.setColor(13107200);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                for (int i = 0; i <= 3; i++) {
                    for (int j = 0; j <= 3; j++) {
                        g.drawImage(tileImages[world - 1], i * 60, 42 + j * 60, Graphics.LEFT | Graphics.TOP);
                    }

                }

                g.drawImage(bandImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                g.setClip(70, 154, 240, 12);
                g.drawImage(statusImage, 70, 142, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                break;
            case 3:
                g.setColor(13107200);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                for (int i = 0; i <= 3; i++) {
                    for (int j = 0; j <= 3; j++) {
                        g.drawImage(tileImages[world - 1], i * 60, 42 + j * 60, Graphics.LEFT | Graphics.TOP);
                    }

                }

                g.setColor(13107200);
                g.fillRect(0, canvasHeight - 35, canvasWidth, 35);
                for (int i = 0; i <= 3; i++) {
                    for (int j = 0; j <= 3; j++) {
                        g.drawImage(tileImages[world - 1], i * 60, 42 + j * 60, Graphics.LEFT | Graphics.TOP);
                    }

                }

                g.drawImage(bandImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                g.setClip(37, 154, 240, 12);
                g.drawImage(statusImage, 37, 154, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                break;
            // Map: a button at the last point of each of the 20 paths, buttonImage for paths
            // before level - 1, and a marker hidden on every 16th frame, so it blinks.
            case 4:
                g.translate(offsetX, offsetY);
                g.drawImage(backgroundImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(mapImage, canvasWidth >> 1, 13, Graphics.HCENTER | Graphics.TOP);
                for (int i = 0; i <= 19; i++) {
                    g.drawImage(i < level - 1 ? buttonImage : button1Image, mapPath[i][mapPath[i].length - 1][0], mapPath[i][mapPath[i].length - 1][1] + 10, Graphics.VCENTER | Graphics.HCENTER);
                }

                if (frameCounter % 16 != 0) {
                    g.drawImage(playerImage, markerX, markerY + 7, Graphics.VCENTER | Graphics.HCENTER);
                }
                g.translate(-offsetX, -offsetY);
                break;
            case 5:
                g.setColor(13107200);
                g.fillRect(0, canvasHeight - 35, canvasWidth, 35);
                g.drawImage(bandImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                g.setClip(70, 154, 240, 12);
                g.drawImage(statusImage, 70, 130, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                break;
            // Intro: the same map with the level number and kill target over it; run waits here
            // for fire.
            case 6:
                g.drawImage(backgroundImage, canvasWidth >> 1, canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(mapImage, canvasWidth >> 1, 13, Graphics.HCENTER | Graphics.TOP);
                for (int i = 0; i <= 19; i++) {
                    g.drawImage(i < level - 1 ? buttonImage : button1Image, mapPath[i][mapPath[i].length - 1][0], mapPath[i][mapPath[i].length - 1][1] + 10, Graphics.VCENTER | Graphics.HCENTER);
                }

                if (frameCounter % 16 != 0) {
                    g.drawImage(playerImage, markerX, markerY + 7, Graphics.VCENTER | Graphics.HCENTER);
                }
                g.drawImage(band1Image, canvasWidth >> 1, canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                g.drawImage(band1Image, canvasWidth >> 1, canvasHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
                midlet.drawString("LEVEL  " + level, g, 0, (canvasHeight >> 1) - 48, 2, canvasWidth, 1);
                midlet.drawString("KILL  " + pawnsToKill + "  PAWNS \nTO  COMPLETE  THE  LEVEL", g, 0, (canvasHeight >> 1) - 20, 2, canvasWidth, 1);
                midlet.drawString("PRESS  5", g, 0, (canvasHeight >> 1) + 32, 2, canvasWidth, 1);
                break;
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    public void keyRepeated(int keyCode) {
    }

    /**
     * Maps a key to an action code for run. Numeric keys map directly; other keys go through
     * getGameAction and call back in with the matching number key, so the arrow keys and fire
     * share codes with 2, 4, 6, 8 and 5.
     */
    public void keyPressed(int keyCode) {
        if (keyCode == -6) //left soft key
        {
            action = -6;
            return;
        }
        if (keyCode == -7) //right soft key
        {
            action = -7;
            return;
        } //U
        if (keyCode == Canvas.KEY_NUM2) {
            action = 1;
            return;
        }
        //D
        if (keyCode == Canvas.KEY_NUM8) {
            action = 2;
            return;
        }
        //L
        if (keyCode == Canvas.KEY_NUM4) {
            action = 3;
            return;
        }
        //R
        if (keyCode == Canvas.KEY_NUM6) {
            action = 4;
            return;
        }
        //fire
        if (keyCode == Canvas.KEY_NUM5) {
            action = 5;
            return;
        }
        //TL
        if (keyCode == Canvas.KEY_NUM1) {
            action = 11;
            return;
        }
        //Tr
        if (keyCode == Canvas.KEY_NUM3) {
            action = 13;
            return;
        }
        //BL
        if (keyCode == Canvas.KEY_NUM7) {
            action = 17;
            return;
        }
        //BR
        if (keyCode == Canvas.KEY_NUM9) {
            action = 19;
            return;
        }
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                keyPressed(Canvas.KEY_NUM2);
                break;
            case Canvas.LEFT:
                keyPressed(Canvas.KEY_NUM4);
                break;
            case Canvas.RIGHT:
                keyPressed(Canvas.KEY_NUM6);
                break;
            case Canvas.DOWN:
                keyPressed(Canvas.KEY_NUM8);
                break;
            case Canvas.FIRE:
                keyPressed(Canvas.KEY_NUM5);
                break;

        }
    }

    public void pointerDragged(int x, int y) {
        // A drag cancels any pending action.
        action = 0;
    }

    /**
     * Maps a touch to a soft key or a board cell. y is first shifted down by 53, and cells are
     * then 30 x 30 from y = 42. Example: a touch at (95, 100) becomes y = 153, row (153 - 42) / 30
     * = 3, column 95 / 30 = 3.
     */
    public void pointerPressed(int x, int y) {
        y += 53;
        // The bottom-right corner acts as the right soft key and the bottom-left as the left one.
        if (x > 215 && y > 290) {
            action = -7;
            return;
        }
        if (x < 55 && y > 290) {
            action = -6;
            return;
        }
        switch (state) {
            case 0:
                if (y <= 42 || y >= 284) {
                    break;
                }
                // The touched cell becomes the cursor only while the player may choose. action 5
                // is posted either way, so run handles it as a fire press.
                if ((pieceSelectable || placingPiece) && !pawnAttacking) {
                    selectedRow = (y - 42) / 30;
                    selectedCol = x / 30;
                    cursorRow = selectedRow;
                    cursorCol = selectedCol;
                    if (piece != null) {
                        validTarget = isValidMove(piece.variant, cursorRow, cursorCol);
                    }
                }
                action = 5;
                break;
        }
    }

    /**
     * A release on the same cell as the press posts fire again.
     */
    public void pointerReleased(int x, int y) {

        y += 53;
        switch (state) {
            default:
                break;
            case 0:
                if (y > 42 && y < 284) {
                    if (pieceSelectable
                        || placingPiece) {
                        if (selectedRow == (y - 42) / 30
                            && selectedCol == x / 30) {
                            action = 5;
                        }
                    }
                }
                break;

        }
    }

    /**
     * Clears any action that run has not consumed yet.
     */
    public void keyReleased(int keyCode) {
        action = 0;
    }

    /**
     * Takes the new size as the layout size, so both offsets work out to 0.
     */
    public void sizeChanged(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
        offsetX = width - canvasWidth >> 1;
        offsetY = height - canvasHeight >> 1;
    }

    /**
     * Drops the image references in groups, with a 30 ms sleep between groups; loadImages reloads
     * them when resume runs.
     */
    public final void releaseImages() {
        try {
            pawnImage = null;
            pauseBriefly();

            selectValidImage = null;
            selectImage = null;
            numbersImage = null;
            pauseBriefly();

            titleImage = null;
            statusImage = null;
            blastImage = null;
            pieceBlastImage = null;
            pauseBriefly();

            itemImages = null;
            enemyImages = null;
            pieceImages = null;
            tileImages = null;
            pauseBriefly();
            playerImage = null;
            pauseBriefly();

            buttonImage = null;
            button1Image = null;

            textImage = null;

            bandImage = null;
            backgroundImage = null;
            mapImage = null;

        } catch (Exception ex) {
        }
    }

    /**
     * Stops the loop, drops the images and passes the final score to midlet.verifyScore.
     */
    public final void gameOver() {
        if (gameThread != null) {
            gameThread = null;
        }

        releaseImages();
        midlet.verifyScore(score);
    }

    /**
     * Sleeps 30 ms on the calling thread; an interruption only ends the wait early.
     */
    public static void pauseBriefly() {
        try {
            Thread.sleep(30);
        } catch (Exception ex) {
        }
    }

    /**
     * Restarts play only when the loop has stopped: with gameThread null, the images are reloaded
     * and a new loop thread starts; otherwise nothing happens.
     */
    public final void resume() {
        try {
            if (gameThread == null) {
                loadImages();
                gameThread = new Thread(this);
                gameThread.start();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws value right to left from numbersImage, a strip of 9-pixel digits, with the units digit
     * at x + 9 * length. Example: 305 at x = 125 draws 5 at 152, 0 at 143 and 3 at 134. The
     * do-while draws a single 0 for zero.
     */
    public final void drawNumber(int value, int x, int y, Graphics g) {

        String digits = String.valueOf(value);
        int length = digits.length();
        x += 9 * length;
        do {
            int digit = value % 10;
            g.setClip(x, y, 9, 10);
            g.drawImage(numbersImage, x - digit * 9, y, Graphics.LEFT | Graphics.TOP);
            x -= 9;
            value /= 10;

        } while (value != 0);
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }
}
