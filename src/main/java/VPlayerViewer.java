/*
 * Runs the VPlayer applet in an AWT frame, serving as both its stub and its context. main turns
 * the arguments into parameters; the constructor attaches the stub, lays out and shows the frame,
 * and calls init and then start. Closing the window calls stop and destroy before exiting. The
 * document base and code base are both the working directory, and the context's other services do
 * nothing or give null or empty results.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// The applet's host outside a browser: a frame holding a 400x60 VPlayer whose
// parameters are the name=value arguments, e.g. =file:sample.acelp.
public class VPlayerViewer implements AppletStub, AppletContext {
    Map<String, String> parameters = new HashMap<String, String>();
    VPlayer player = new VPlayer();
    Frame frame = new Frame("VPlayer");

    public static void main(String[] args) {
        new VPlayerViewer(args);
    }

    public VPlayerViewer(String[] args) {
        for (String arg : args) {
            int equals = arg.indexOf('=');
            // Everything after the first '=' is the value, so a value may contain further '='
            // signs; an argument without '=' makes substring throw.
            parameters.put(arg.substring(0, equals), arg.substring(equals + 1));
        }
        // Set before init, so that the player's parameter lookups reach the map.
        player.setStub(this);
        player.setPreferredSize(new Dimension(400, 60));
        frame.add(player);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                player.stop();
                player.destroy();
                System.exit(0);
            }
        });
        frame.pack();
        // hidden while init sets it up, so that no paint comes before
        player.setVisible(false);
        player.init();
        player.setVisible(true);
        frame.setVisible(true);
        player.start();
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        try {
            // The working directory as a URL; toURI ends a directory with '/', so relative URLs
            // resolve inside it.
            return new File("").getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    /**
     * Size changes the applet asks for are ignored.
     */
    public void appletResize(int width, int height) {
    }

    public void showDocument(URL url, String target) {
        // Printed rather than opened.
        System.out.println(url + " " + target);
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.emptyEnumeration();
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
