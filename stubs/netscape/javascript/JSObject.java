package netscape.javascript;

import java.applet.Applet;

// Stand-in for the browser's JavaScript bridge, which no host here has:
// the page's window, whose scripts are printed to standard output.
public class JSObject {

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    // Prints the script: that is what reaches the page.
    public Object eval(String script) {
        System.out.println(script);
        // Always null here, unlike the browser's JSObject.eval, which returns the script's result.
        return null;
    }

    // The stand-in page defines no script variables.
    public Object getMember(String name) {
        return null;
    }
}
