// A stand-in for a browser's applet host, which no current JDK has: it reads an HTML page's
// <applet> and <param> tags and runs the applet they name in a Frame. Only what the applet
// calls does any work; showDocument prints the URL where a browser would go to it.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub, AppletContext {
    final Map<String, String> tag = new HashMap<>(), params = new HashMap<>();
    final URL page, codeBase;
    Frame frame;

    /** Reads the applet tag's attributes and the param tags of the page at path. */
    public AppletViewer(String path) throws Exception {
        File file = new File(path);
        page = file.toURI().toURL();
        Matcher m = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE)
                .matcher(Files.readString(file.toPath()));
        while (m.find()) {
            Map<String, String> attributes = attributes(m.group(2));
            if (m.group(1).equalsIgnoreCase("applet")) tag.putAll(attributes);
            else params.put(attributes.get("name").toLowerCase(), attributes.get("value"));
        }
        codeBase = new URL(page, tag.getOrDefault("codebase", ".").replaceFirst("/?$", "/"));
    }

    static Map<String, String> attributes(String s) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(s);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            attributes.put(m.group(1).toLowerCase(), value);
        }
        return attributes;
    }

    /** Creates the applet the tag names in a Frame of the page's size, made displayable but not shown. */
    public Applet load() throws Exception {
        Applet applet = (Applet) Class.forName(tag.get("code").replaceFirst("\\.class$", ""))
                .getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height"))));
        frame = new Frame(tag.get("code"));
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        return applet;
    }

    public static void main(String[] args) throws Exception {
        AppletViewer viewer = new AppletViewer(args[0]);
        Applet applet = viewer.load();
        applet.init();
        viewer.frame.setVisible(true);
        applet.start();
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public void showDocument(URL url) { System.out.println(url); }
    public void showDocument(URL url, String target) { showDocument(url); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
