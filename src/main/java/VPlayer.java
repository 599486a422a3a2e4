/*
 * Runs an AWT applet audio player with play, pause and stop buttons, a seek slider, a status and
 * time row, and a clickable link row, all painted into an off-screen image. The mouse handlers set
 * pressed and hover flags and call PLAYBACK, PAUSE, STOP or restartPlayback, which create or drop
 * an AudioStreamer built from the knob's pixel offset and the file name. A background thread
 * checks the current streamer every 10 ms and turns its state into a status text. init must run
 * before any painting or mouse handling, because it creates the buffer image, the knob and the
 * link area, and those paths use them without null checks.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;

import netscape.javascript.JSObject;

public class VPlayer extends Applet implements Runnable, MouseListener, MouseMotionListener {

    // Applet Controls
    
    private boolean bError = true;
    /**
     * Gates init's setup, paint and PLAYBACK; while it is false, init only reports sInit.
     */
    private boolean bReady = true;
    private String  fName;
    
    Thread thread;
    JSObject jsAlert;
    /**
     * Non-null while a playback session exists; PLAYBACK and restartPlayback create it, while
     * stop, STOP and restartPlayback raise its stop flags and then set it to null.
     */
    AudioStreamer streamer = null;
    private int width, height;
    
    /**
     * Each button is a w by h (30 by 20) box at x 5, 40 or 75 on row y 5, so the boxes sit 5
     * pixels apart; every hit test and clear rectangle in the mouse handlers is derived from these
     * values.
     */
    private int   playx       = 5,
                  pausex      = 40,
                  stopx       = 75,
                  buttony     = 5,
                  delta,
                  mx,
                  my,
                  w           = 30,
                  h           = 20;

    /**
     * seekWidth is set in init to the applet width minus 125; minutes and seconds hold the
     * playhead time that syncPosition derives from the knob.
     */
    int           seekHeight  = 15,
                  seekWidth,
                  duration,
                  totalMinutes,
                  totalSeconds,
                  minutes     = 0,
                  seconds     = 0;
    
    /**
     * Playhead time in seconds, computed from the knob offset in syncPosition and reset to 0 by
     * PLAYBACK's rewind and by STOP.
     */
    double        time        = 0;
    double        pixelsPerFrame;
    int           contentLength;

    /**
     * (5 + 40) / 2 is 22 by integer division, so the points are (17,10), (17,20) and (27,15): a
     * right-pointing glyph inside the play button, which spans x 5 to 35.
     */
    private int[] arrayX    = {(playx + pausex) / 2 - 5, // Play triangle X-Coords
                               (playx + pausex) / 2 - 5, 
                               (playx + pausex) / 2 + 5
                              },
                  arrayY    = {buttony    + 5, // Play triangle Y-Coords
                               buttony    + 15, 
                               (buttony   + 10)
                              };
    private Polygon 
                  triangle  = new Polygon(arrayX,  arrayY,  3);
    
    URL           linkURL;
    
    /**
     * Hit box for the link text, built in init; mouseMoved tests it to set linkMouseOver.
     */
    Rectangle     linkArea;
    boolean       linkMouseOver = false;
    // Mouse Controls
    
    private boolean bIsPressedPlay,
                  bIsPressedPause,
                  bIsPressedStop,
                  bIsPlay,
                  bIsPause,
                  bIsStop,
                  bMouseOverPlay,
                  bMouseOverPause,
                  bMouseOverStop,
                  bButton1Enabled,
                  bButton2Enabled,
                  bButton3Enabled,
                  bIsPlaying    = false,
                  bIsPause2     = false,
                  bPressedStop  = false,
                  bPosDragged   = false;
    
    /**
     * Set by beginSeek and cleared by endSeek; while it is true, the slider ignores the mouse,
     * PAUSE and STOP do nothing, and run posts no status.
     */
    boolean       seeking;
    
    String        statusText    = "", 
                  timeText      = "";
    
    
    /**
     * Everything is drawn into this image first, and paint copies it to the screen in a single
     * call.
     */
    Image         bufferImage; 
    Graphics      bufferGraphics;
    
    /**
     * Status and message texts passed through xorDecode when the object is built; setStatus shows
     * them on the status row, and report sends sError and sInit to the page.
     */
    String sInit     = xorDecode(""),
           sError    = xorDecode(""),
           sSpare    = xorDecode(""),
           sPlaying  = xorDecode(""),
           sFinished = xorDecode(""),
           sPaused   = xorDecode(""),
           sStopped  = xorDecode("");
    
    // Passes a message to the page's JavaScript
    
    public void report(String sText){
        try{
            // Any exception is swallowed, including the one from a null jsAlert when init found no
            // browser window, so a report can silently fail.
            jsAlert.eval(xorDecode("") + sText + xorDecode(""));
        }catch( Exception e){}
    } 
    
    // Applet-Methods
    
    public VPlayer() {
        this.streamer = null;
        this.knob = null;
    }
    
    public void init() {
        try{ 
            // getWindow can fail outside a browser; jsAlert then stays null, and the fName
            // fallback below is skipped.
            jsAlert = JSObject.getWindow(this);
        }catch(Exception e){
        }
        if (bReady){
            // The applet parameter is read first; only if it is absent does the name come from a
            // member of the page's window object.
            fName = getParameter(xorDecode(""));

            if(fName == null && jsAlert != null){
                fName =(String) jsAlert.getMember(xorDecode(""));
                System.out.println(xorDecode("") + fName);
            }
            if( xorDecode("").length() > 0 && fName.indexOf(xorDecode("")) != -1){
                // On a match the applet reports sError and clears bError, so nothing is painted or
                // played, then returns before any buffer, listener or knob is created.
                report(sError);
                bError = false; 
                return;
            }     
                // The image is sized to the applet once; width, height and seekWidth are also
                // captured only here, so a later resize is not followed.
                bufferImage         =   createImage(size().width, size().height);
                bufferGraphics      =   bufferImage.getGraphics();
                
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.fillRect(0, 0, size().width, size().height);
                setBackground(Color.lightGray);
                
                addMouseListener(this);
                addMouseMotionListener(this);
                try{
                    // A malformed link leaves linkURL null.
                    linkURL             = new URL(xorDecode(""));
                }catch(MalformedURLException me){
                    
                }
                
                // Only play starts enabled; the pause and stop flags default to false until
                // endSeek sets them.
                bButton1Enabled     =   true;
                width               =   size().width;
                height              =   size().height;
                // For a 400-pixel applet the track is 275 pixels wide, starting at seekStartX 115
                // and ending at x 390.
                seekWidth           =   width  - 125;
                knob                =   new SeekKnob(seekStartX, 15, seekWidth);
                // A 170 by 11 strip at the right of the bottom row, covering where drawControls
                // writes the link text at width - 170 with baseline 56.
                linkArea             = new Rectangle(width - 170, 47, 170, 11);
            }else{
                report(sInit);
            }
        }
        
        // 1 New thread created
    
    public void start() {
        // Only one polling thread runs at a time; stop sets thread to null, which ends run's loop,
        // so a later start creates a new thread.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
            // 2 thread.start() causes run-method
    }
        
    public void stop() {
        System.out.println(xorDecode(""));
        if (thread != null) {
            if (streamer != null) {
                // A paused stream has its pause cancelled before its stop flags are raised.
                if (bIsPlaying && bIsPause2) {
                    streamer.cancelPause();
                }
                    bIsPlaying = false;
                    bIsPause2 = false;
                    streamer.stopRequested = true;
                    streamer.running = false;
                    streamer = null;
            }
            // Clearing this field ends run, whose loop continues only while thread is the current
            // thread.
            thread = null;
        }
    }
        
    public void destroy() {
            System.out.println(xorDecode(""));
        }
        
    public void run() {
        // Each pass sleeps 10 ms, then reads streamer once into a local variable so that stop or
        // restartPlayback setting the field to null cannot affect the checks below. The inner
        // while runs at most once because every path ends in break: it picks paused, finished or
        // playing, and sets no status while seeking or not playing.
        while (thread == Thread.currentThread()) {
            try {
            Thread.sleep(10);
        } catch (Exception ex) {
            }
        AudioStreamer current = streamer;
        while (current != null) {
            if (seeking || !bIsPlaying) {
                break;
            }
            if (bIsPlaying && bIsPause2) {
                setStatus(sPaused);
                break;
            }
            // A stream whose buffer is still null gets no status on this pass.
            SampleBuffer buffer = current.smallBuffer;
            if (buffer != null) {
            if (buffer.finished) {
                setStatus(sFinished);
                break;
            }
            setStatus(sPlaying);
            }
            break;
                }
            }
        }
    /**
     * Only streamers created after this call receive the new name, because fName is passed to the
     * AudioStreamer constructor.
     */
    public void setFileName(String fName)  {
        this.fName = fName;
    }
        
    /**
     * position is the knob's x coordinate in applet pixels, so position - seekStartX is the offset
     * given to AudioStreamer; with seekStartY 10 the slider's hit band runs from y 5 to 25.
     */
    int position,       // Position of the knob on the slider
    seekStartX  =   115,
    seekStartY  =   10;
    
    SeekKnob knob;
    
    /**
     * Converts the knob offset to seconds. The product and the division by seekWidth - 4 are int
     * arithmetic and truncate; only then is the result scaled by 30/990. Example: offset 100,
     * duration 2970, seekWidth 275 gives 297000 / 271 = 1095, then 1095 * 30 / 990 ≈ 33.18, which
     * shows as 0 minutes 33 seconds. seekWidth - 4 matches the last knob position that PLAYBACK
     * treats as the end.
     */
    void syncPosition() {
        position = knob.getPos();
        knob.restorePos(position);
        time        = (position - seekStartX) 
                     * duration 
                     / (seekWidth - 4) 
                     * (30.0 / 990.0);

        seconds = ((int) time) % 60;
        // Minutes wrap at 60, so a playhead past one hour shows only the minutes within the hour.
        minutes = ((int) (time / 60.0)) % 60;
        setTimer(minutes, seconds, totalMinutes, totalSeconds);
    }
    
    
        
    /**
     * Builds the current and total time text from four numbers, picking a prefix for each
     * according to whether it is below 10, and stores it through setTime without repainting. When
     * the minutes equal the total minutes, the seconds are clamped to the total, so the shown
     * position cannot pass the end within the last minute.
     */
    public void setTimer(int min, int sec, int total_min, int total_sec) {
            
        String m1;
        
        if(min < 10){
            m1 = "";
        }else{
            m1 = "";
        }
        
        String s1;
        if(sec < 10){
            s1 = "";
        }else{
            s1 = "";
        }
            
        String m2;
        
        if(total_min < 10){
            m2 = "";
        }else{
            m2 = "";
        }
            
        String s2;
        if(total_sec < 10){
            s2 = "";
        }else{
            s2 = "";
        }
        
        if(min == total_min)
            if(sec > total_sec){
                sec = total_sec;
            }
        setTime(m1 + min + "" + s1 + sec + xorDecode("") + m2 + total_min + "" + s2 + total_sec);
    }
    
    /**
     * Synchronized like restartPlayback, so knob moves from STOP and a restart do not interleave
     * on this object's monitor.
     */
    synchronized void onKnobMoved(int x, int y) {
        knob.movedKnob(x, y);
        repaint();
    }
    
    /**
     * Called by PLAYBACK and restartPlayback just before a new streamer is built; pause and stop
     * stay disabled until endSeek.
     */
    void beginSeek() {
        seeking = true;
        bButton2Enabled = false;
        bButton3Enabled = false;
        repaint();
    }
    void endSeek() {
        seeking = false;
        bButton2Enabled = true;
        bButton3Enabled = true;
        repaint();
    }
    
    /**
     * Returns the buttons to idle, with only play enabled, and erases the play button's face and
     * border.
     */
    void stopPlaying(){
        bIsPlay = false;
        bIsPlaying = false;
        bButton1Enabled = true;
        bButton2Enabled = false;
        bButton3Enabled = false;
        bufferGraphics.setColor(Color.lightGray);
        bufferGraphics.clearRect(playx, buttony, w + 1, h + 1);
        repaint();
        
    }
    /**
     * Called from the mouse handlers when the slider is pressed or released during playback. With
     * no streamer, it opens one at the knob's offset, like PLAYBACK but without the rewind at the
     * end of the track. Otherwise it cancels any pause, raises the streamer's stop flags and sets
     * streamer to null. A press therefore tears down the old stream, and the release that follows
     * starts a new one at the final knob position, because bIsPlaying stays true.
     */
    private synchronized void restartPlayback() {
        if (streamer == null) {
            position = knob.getPos();
            knob.restorePos(position); 
            
            beginSeek();
            streamer = new AudioStreamer(this, position - seekStartX, fName);
                    return;
                }
    if (streamer == null) {
    return;
                }
    if (bIsPlaying) {
    if (bIsPause2) {
    streamer.cancelPause();
    bIsPause2 = false;
                    }
    streamer.stopRequested = true;
    streamer.running = false;
            } else {
                streamer.stopRequested = true;
                streamer.running = false;
            }
    streamer = null;
        }
    
    /**
     * Does nothing if a streamer already exists. A knob left at the last position, seekStartX +
     * seekWidth - 4 (386 for a 275-pixel track), is rewound to seekStartX so play starts again
     * from zero. The streamer receives a pixel offset from the track start, not a time.
     */
    public void PLAYBACK() {
        if(streamer == null){
            if(bReady && bError){
                
                position = knob.getPos();
                knob.restorePos(position);
                if(position == seekStartX + seekWidth - 4){
                    time = 0;
                    position = seekStartX;
                    knob.restorePos(position);
                }
                bIsPlaying = true;
                beginSeek();
                streamer = new AudioStreamer(this, position - seekStartX, fName);
            }
        }
    }
    
    /**
     * Toggles between setPause and cancelPause, keeping bIsPause2 in step; it is ignored with no
     * stream or during a seek.
     */
    public void PAUSE() {
        if (streamer != null && !seeking) {
            if (!bIsPause2) {
                bIsPause2 = true;
                streamer.setPause();
            } else {
                if (bIsPause2) {
                streamer.cancelPause();
                bIsPause2 = false;
                }
            }
        }
    }
    
    /**
     * Unless the streamer reports failure, rewinds the knob and time to the start; syncPosition
     * then yields 0:00 because the offset is zero. The streamer is flagged to stop, set to null
     * and the status set to stopped; a seek in progress blocks the whole call.
     */
    public void STOP() {
            if(streamer != null && !seeking){
                streamer.active = true;
        if (bIsPlaying && bIsPause2) {
                streamer.cancelPause();
        }
        bIsPlaying = false;
        bIsPause2 = false;
        if (!streamer.failed) {
           time = 0;
                position = seekStartX;
                knob.restorePos(position);
                onKnobMoved(position, 15);
                syncPosition();
                repaint();
            }
            streamer.stopRequested = true;
            streamer.running = false;
            streamer = null;
        
                setStatus(sStopped);
            }
                
    }
    
    
               
    /**
     * Skips the default clearing step and calls paint directly, which copies the full off-screen
     * image in one draw.
     */
    public void update(Graphics g)  {
        paint(g);
    }
        
    public void paint(Graphics g)  {
        // Nothing is drawn unless init completed its setup, because the buffer, knob and link area
        // exist only then.
        if(bReady && bError){
            drawControls();
            drawSeekBar();
            // Display the buffered image.
            g.drawImage(bufferImage, 0, 0, this);
        }
    }
        
    String getStatus() {
        return statusText;
    }
    /**
     * Repaints only when the text changes, so run's check every 10 ms does not cause constant
     * repaints.
     */
    void setStatus(String s){
        if (!s.equals(getStatus())) {
            statusText = s;
            repaint();
            }
        }
    
    /**
     * Does not repaint; the new text appears on the next paint.
     */
    void setTime(String s) {
        timeText = s;
        }
    
    /**
     * Paints the pressed and latched button states, the frame, the status, time and link rows, and
     * then the glyphs, so the glyphs land on top of the button faces. Play and pause glyphs are
     * black while their button is enabled, gray while it is disabled and idle, and not drawn while
     * it is disabled during play or pause.
     */
    private void drawControls() {
        if (bIsPressedPlay)
        {
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.draw3DRect(playx, buttony, w, h, false);
        }
        if (bIsPressedPause)
        {
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.draw3DRect(pausex, buttony, w, h, false);
        }
        if (bIsPressedStop)
        {
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.draw3DRect(stopx, buttony, w, h, false);
        }

        if (!bIsPressedPlay)
        {
            if (bIsPlay)
            {
                bufferGraphics.setColor(new Color(215, 215, 215));
                bufferGraphics.fillRect(playx, buttony, w, h);
                bufferGraphics.draw3DRect(playx, buttony, w, h, false);
            }
        }

        if (!bIsPressedPause)
        {
            if (bIsPause)
            {
                if (bIsPause2)
                {
                    bufferGraphics.setColor(new Color(215, 215, 215));
                    bufferGraphics.fillRect(pausex, buttony, w, h);
                    bufferGraphics.draw3DRect(pausex, buttony, w, h, false);
                }
                else
                {
                    // Once pause has been released, the latch is dropped here and the button is
                    // redrawn raised.
                    bIsPause = false;
                    bufferGraphics.setColor(Color.lightGray);
                    bufferGraphics.draw3DRect(pausex, buttony, w, h, true);
                }
            }
        } 
        
        bufferGraphics.setColor(Color.lightGray);
        // Outer border, then the top panel holding the buttons and slider, then the status row at
        // y 32 to 43 and the link row at y 47 to 58.
        bufferGraphics.draw3DRect(0, 0, size().width - 1, size().height - 1, true);
        bufferGraphics.draw3DRect(2, 2, size().width - 5, size().height - 34, true);
        bufferGraphics.setColor(Color.lightGray.brighter());
        bufferGraphics.draw3DRect(2, 32, size().width - 5, 11, false);
        bufferGraphics.setColor(Color.lightGray.brighter());
        bufferGraphics.draw3DRect(2, 47, size().width - 5, 11, false);
        bufferGraphics.setColor(Color.lightGray);
        bufferGraphics.fillRect(2, 33, size().width - 5, 10);
        Font f = new  Font(xorDecode(""), Font.PLAIN, 10); 
        bufferGraphics.setFont(f);
        bufferGraphics.setColor(Color.black);
        bufferGraphics.drawString(statusText, 5, 41);
        // The time text is placed 70 pixels from the right edge, on the same baseline as the
        // status text.
        bufferGraphics.drawString(timeText, width - 70, 41);
        bufferGraphics.setColor(Color.blue);
        bufferGraphics.drawString(xorDecode(""), width - 170, 56);
        if (bButton1Enabled && !bIsPlaying)
        {
            bufferGraphics.setColor(Color.black);
            bufferGraphics.fillPolygon(triangle);
        } 
        else if (bButton1Enabled && bIsPlaying)
        {
            bufferGraphics.setColor(Color.black);
            bufferGraphics.fillPolygon(triangle);
        } 
        else if (!bButton1Enabled && !bIsPlaying)
        {
            bufferGraphics.setColor(Color.gray);
            bufferGraphics.fillPolygon(triangle);
        }

        if (bButton2Enabled && !bIsPause2)
        {
            bufferGraphics.setColor(Color.black);
            // A 10 by 10 square at (50,10) with a 4-pixel stripe cut out at x 53 to 56 leaves two
            // bars 3 pixels wide, centered in the pause button.
            bufferGraphics.fillRect(50, 10, 10, 10);
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.fillRect(53, 10, 4, 10);
        } 
        else if (bButton2Enabled && bIsPause2)
        {
            bufferGraphics.setColor(Color.black);
            bufferGraphics.fillRect(50, 10, 10, 10);
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.fillRect(53, 10, 4, 10);
        } 
        else if (!bButton2Enabled && !bIsPause2)
        {
            bufferGraphics.setColor(Color.gray);
            bufferGraphics.fillRect(50, 10, 10, 10);
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.fillRect(53, 10, 4, 10);
        }

        if (bButton3Enabled && !bPressedStop)
        {
            bufferGraphics.setColor(Color.black);
            // A solid 10 by 10 square inside the stop button, which spans x 75 to 105.
            bufferGraphics.fillRect(85, 10, 10, 10);
        } 
        else if (bButton3Enabled && bPressedStop)
        {
            // Returning here ends drawControls with no stop glyph drawn while bPressedStop is set.
            return;
        }
        else if(!bButton3Enabled && bPressedStop)
        {
            return;
        }
        else
        {
            bufferGraphics.setColor(Color.gray);
            bufferGraphics.fillRect(85, 10, 10, 10);
        }
    }
    private void drawSeekBar() {
        // The strip runs from x 110 over seekWidth + 10 pixels, 5 pixels past each end of the
        // track, so marks left from the previous frame are wiped before the knob is drawn again.
        bufferGraphics.setColor(Color.lightGray); //You have to fill up the background each time its redrawn.
        bufferGraphics.fillRect(110, 5, seekWidth + 10, 20);
        knob.paint(bufferGraphics);
    }
        
    public void mouseEntered(MouseEvent me)  {
        repaint();
    }
    
    public void mouseExited(MouseEvent me)  {
        repaint();
    }
    
    public void mouseClicked(MouseEvent me)  {
        repaint();
    }
        
    /**
     * Forwards slider moves to the knob, draws a raised border on an enabled button under the
     * pointer, clears each button area the pointer is outside, and then sets the hand cursor over
     * the link strip.
     */
    public void mouseMoved(MouseEvent me)  {
        
        int x = me.getX();
        int y = me.getY();
        
        // The band is x 116 to seekStartX + seekWidth - 1 and y 6 to 24; all bounds are strict.
        if(x > seekStartX && x < seekStartX + seekWidth &&
           y > seekStartY - 5 && y < seekStartY + seekHeight){
            if (!seeking){
                knob.reportMouseMove(x, y);
                repaint();
            }
        }
        
        if(x > playx && x < playx + w  && 
           y > buttony && y < buttony + h){
            if (bButton1Enabled){
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.draw3DRect(playx, buttony, w, h, true);
                repaint();
                }
            }
        // On an exact edge, such as x == 5, neither the hover test (strict >) nor this clear test
        // (strict <) fires, so the border is left as it was.
        if(x < playx || x > playx + w ||
           y < buttony || y > buttony + h){
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(playx, buttony, w + 1, h + 1);
            repaint();
            }
        if(x > pausex && x < pausex + w && 
           y > buttony && y < buttony + h){
            if (bButton2Enabled){
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.draw3DRect(pausex, buttony, w, h, true);
                repaint();
            }
        }
        if(x < pausex || x > pausex + w || 
           y < buttony || y > buttony + h){
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(pausex, buttony, w + 1, h + 1);
            repaint();                
            }
        if (x > stopx && x < stopx + w && 
            y > buttony && y < buttony + h){
            if (bButton3Enabled){
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.draw3DRect(stopx, buttony, w, h, true);
                repaint();
        }
        }
        if (x < stopx || x > stopx + w || 
            y < buttony || y > buttony + h){
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(stopx, buttony, w + 1, h + 1);
            repaint();
            }
        
        if(linkArea.inside(x, y)){
            linkMouseOver = true;
            }
            else
            linkMouseOver = false;
        
        // Find the enclosing frame to switch its cursor
        boolean done = false;
        // Walks up the parents to the first Frame; if there is none, the walk stops at a null
        // parent and the cursor is not changed.
        Component comp = getParent();
    while (!done)
        if (comp != null && comp instanceof Frame){
            done = true;
            if (!linkMouseOver){
                ((Frame)comp).setCursor(Frame.DEFAULT_CURSOR);
            }else{
                ((Frame)comp).setCursor(Frame.HAND_CURSOR);
                }
        }
        else if (comp != null)
            comp = comp.getParent();
        else
            done = true;
                
        }
    /**
     * Dragging in the slider band moves the knob and updates the timer live through syncPosition.
     * The band starts 4 pixels left of the track, at x 112, so the knob can be pulled fully to the
     * start.
     */
    public void mouseDragged(MouseEvent me)  {
        int x = me.getX();
        int y = me.getY();
        
        if(!seeking &&
            x > seekStartX - 4 && x < seekStartX + seekWidth &&
            y > seekStartY - 5 && y < seekStartY + seekHeight){
            
            knob.reportMouseDrag(x,y);
            // Makes the next release count as a slider release even if it happens outside the
            // band.
            bPosDragged = true;
            syncPosition();
            repaint();
        }
            
        if(x > playx && x < playx + w &&
           y > buttony && y < buttony + h){
            if (bButton1Enabled){
                bMouseOverPlay = true;
                repaint();
            }
        }
        // && binds tighter than ||, so bMouseOverPlay only guards the below-the-button case;
        // leaving to the left, right or top always clears the pressed state.
        if(x < playx || x > playx + w ||
           y < buttony ||
           y > buttony + h && bMouseOverPlay){
            bMouseOverPlay = false;
            bIsPressedPlay = false;
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(playx, buttony, w + 1, h + 1);
            repaint();
        }
        if(x > pausex && x < pausex + w && 
           y > buttony && y < buttony + h){
            if(bButton2Enabled){
                bMouseOverPause = true;
                repaint();
            }
        }
        if(x < pausex || x > pausex + w || 
           y < buttony || y > buttony + h && bMouseOverPause){
            bMouseOverPause = false;
            bIsPressedPause = false;
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(pausex, buttony, w + 1, h + 1);
            repaint();
        }
        if (x > stopx && x < stopx + w && 
            y > buttony && y < buttony + h){
            if(bButton3Enabled){
                bMouseOverStop = true;
                repaint();
            }
        }
        if(x < stopx || x > stopx + w || 
            y < buttony || y > buttony + h && bMouseOverStop){
            bMouseOverStop = false;
            bIsPressedStop = false;
            bufferGraphics.setColor(Color.lightGray);
            bufferGraphics.clearRect(stopx, buttony, w + 1, h + 1);
            repaint();
            }
    }
        
    /**
     * A press on the slider during playback tears the stream down through restartPlayback, and the
     * matching release starts a new one. A press on a button only sets its pressed flag;
     * mouseReleased acts on it, provided the release is still over that button.
     */
    public void mousePressed(MouseEvent me)  {
        int x = me.getX();
        int y = me.getY();
        if(!seeking){
            if(x > seekStartX - 4 && x < seekStartX + seekWidth && 
               y > seekStartY - 5 && y < seekStartY + seekHeight){
                if(streamer != null)
                    streamer.active = true;
                knob.reportMouseDown(x,y);
                if(bIsPlaying){
                restartPlayback();
                }
                repaint();
            }
        }
        if(x > playx && x < playx + w &&
           y > buttony && y < buttony + h && bButton1Enabled){
            bIsPressedPlay = true;
            repaint();
        }
        if(x > pausex && x < pausex + w &&
           y > buttony && y < buttony + h && bButton2Enabled){
            bIsPressedPause = true;
            repaint();
        }
        
        if(x > stopx && x < stopx + w &&
           y > buttony && y < buttony + h && bButton3Enabled){
            bIsPressedStop = true;
            repaint();
        }
         // linkMouseOver comes from the last mouseMoved, so a press on the link strip opens
         // linkURL through the applet context.
         if(linkMouseOver)  {
            getAppletContext().showDocument(linkURL, xorDecode(""));
        }
    }
    /**
     * A slider release moves the knob, syncs the time and, while playing, restarts playback at the
     * new offset, then returns so no button fires. Otherwise a release over a button acts only if
     * that button was pressed first.
     */
    public void mouseReleased(MouseEvent me)  {
        int x = me.getX();
        int y = me.getY();
        
        // By precedence, a pending drag alone qualifies, wherever the pointer is released and even
        // during a seek.
        if(x > seekStartX - 4 && x < seekStartX + seekWidth &&
           y > seekStartY - 5 && y < seekStartY + seekHeight && !seeking ||
           bPosDragged){
            knob.reportMouseUp(x, y);
            bPosDragged = false;
            syncPosition();
            if(bIsPlaying){
                restartPlayback();
                
            }
            repaint();
            return;
        }else
        if(x > playx && x < playx + w && 
           y > buttony && y < buttony + h){
            if(bIsPressedPlay){
                bIsPressedPlay = false;
                bIsPlay = true;
                PLAYBACK();
                repaint();
                return;
            }
        }
        
        if(x > pausex && x < pausex + w &&
           y > buttony && y < buttony + h){
            if(bIsPressedPause){
                bIsPressedPause = false;
                bIsPause = true;
                // Both branches toggle through PAUSE; when resuming, the latched pause face is
                // also erased.
                if (bIsPause2){
                    PAUSE();
                    bufferGraphics.setColor(Color.lightGray);
                    bufferGraphics.clearRect(pausex, buttony, w + 1, h + 1);
                }else{
                    PAUSE();
                    
                }
                repaint();
                return;
            }
        }
        if(x > stopx && x < stopx + w && 
                y > buttony && y < buttony + h){
            if(bIsPressedStop){
                bIsPressedStop = false;
                // Stopping while paused drops the pause latch and erases its face, since STOP also
                // clears bIsPause2.
                if (bIsPause2){
                    bIsPause = false;
                    bufferGraphics.setColor(Color.lightGray);
                    bufferGraphics.clearRect(pausex, buttony, w + 1, h + 1);
                    repaint();
                }
                bIsPlay = false;
                STOP();
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.clearRect(playx, buttony, w + 1, h + 1);
                bufferGraphics.clearRect(stopx, buttony, w + 1, h + 1);
                
                // After a stop only play stays enabled.
                bButton2Enabled = false;
                bButton3Enabled = false;
                repaint();
            }
        }
    }
	// Reverses the XOR applied to the string constants
	private static String xorDecode(String what){
		// Each character is XORed with one of five keys chosen by its index modulo 5: index 0 uses
		// 73, 1 uses 36, 2 uses 93, 3 uses 45 and 4 uses 35, and index 5 starts again at 73. Since
		// XOR is its own inverse, applying this method twice returns the input.
		char[] chars=what.toCharArray();
		int l=chars.length;
		for(int i=0;i<l;i++){
			int key;
			switch(i%5){
				case 0:
					key=73;
					break;
				case 1:
					key=36;
					break;
				case 2:
					key=93;
					break;
				case 3:
					key=45;
					break;
				default:
					key=35;
					break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars);
	}
}
