/*
 * Provides helpers for a bookshelf kept under PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY: it
 * checks URLs, image names and hex colours, turns DOM nodes into strings, and reads and writes
 * app.xml in that directory. The file methods build their paths from the shared base directory
 * each time they are called, so they follow any change checkBookShelfPath makes to it.
 * copyFileAsset creates the folder tree before writing app.xml, and readAppXml opens app.xml only
 * after checkIfFileExists finds it. saveShelfImages downloads an image on a background task and
 * hands the decoded bitmap to the GlideUtils cache.
 */
package net.dravafen.papertrell.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Patterns;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.glide.GlideUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MyShelfUtils {

    /**
     * Static and shared by all instances; checkIfFileExists replaces it on every call.
     */
    private static File file = null;
    /**
     * Matched as lowercase suffixes of the whole name, so "cover.JPG" passes because the name is
     * lowercased first.
     */
    private final String[] okFileExtensions = new String[]{"jpg", "png", "gif", "jpeg"};

    /**
     * A '#' followed by exactly six or exactly three hex digits: "#1a2B3c" and "#fff" match, while
     * "#ffff" and "fff" do not.
     */
    private static final String HEX_PATTERN = "^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";

    public boolean checkIfUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * One Transformer writes every node into the same StringWriter, so the output is the nodes'
     * text joined in list order. A failed transform drops any partial text and returns "", and an
     * empty list also gives "".
     */
    public String convertNodeListToString(NodeList propertyList) throws TransformerException {
        StringWriter sw = new StringWriter();
        String result = "";
        Transformer serializer = TransformerFactory.newInstance().newTransformer();

        try {
            for (int i = 0; i < propertyList.getLength(); i++) {
                serializer.transform(new DOMSource(propertyList.item(i)), new StreamResult(sw));
            }
            result = sw.toString();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the conversion throws, which includes a null argument, because getBytes
     * then raises a NullPointerException that the catch handles.
     */
    public InputStream convertStringToInputStream(String propertyResponse) {
        ByteArrayInputStream propertyStream = null;
        try {
            propertyStream = new ByteArrayInputStream(propertyResponse.getBytes("UTF-8"));
        } catch (Exception e) {
            Utils.Loge("String-InputStream", e.getMessage());
        }

        return propertyStream;
    }

    /**
     * Reads the base directory at call time and stores the resulting File in the static field.
     */
    public boolean checkIfFileExists() {
        boolean exists = false;
        file = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + "/app.xml");
        if (file.exists()) {
            exists = true;
        }
        return exists;
    }

    public boolean checkIfItsImage(String fileName) {
        boolean found = false;
        for (String extension : okFileExtensions) {
            if (fileName.toLowerCase().endsWith(extension)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the lowercased part after the last '/' only when that slash is neither the first nor
     * the last character. For example "a/B.PNG" gives "b.png", while "/B.PNG" and "a/" come back
     * unchanged and not lowercased.
     */
    public String returnImageName(String fileName) {
        int slashIndex = fileName.lastIndexOf('/');
        String imageName = slashIndex > 0 && slashIndex < (fileName.length() - 1) ? fileName.substring(slashIndex + 1).toLowerCase() : fileName;
        return imageName;
    }

    /**
     * Returns null if app.xml is absent or cannot be opened. The caller owns the returned stream
     * and must close it.
     */
    public InputStream readAppXml() {
        InputStream stream = null;
        try {
            if (checkIfFileExists()) {
                stream = new FileInputStream(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + "/app.xml");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return stream;
    }

    /**
     * Serialises the whole document, logs the text and returns it. Any exception gives "".
     */
    public String ConvertToString(Document doc) throws Throwable {
        try {
            DOMSource domSource = new DOMSource(doc);
            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            Utils.Logv("DEVTAG", "XML IN STRING " + writer.toString());
            return writer.toString();
        } catch (TransformerException ex) {
            ex.printStackTrace();
            return "";
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Builds the base, Media and content folders first so the file's parent exists. It then
     * overwrites app.xml with the UTF-8 bytes of result, copied in 1024-byte chunks. IO errors are
     * only logged.
     */
    public void copyFileAsset(String result) {
        File file = new File(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + "/app.xml");
        try {
            createBookShelfFolder(PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY);
            InputStream in = new ByteArrayInputStream(result.getBytes("UTF-8"));
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            out.close();
            in.close();

        } catch (IOException e) {
            Utils.Logv("Devtag", "ERROR:_" + e.getMessage());
        }
    }

    public boolean checkIfValidColor(String hexColorCode) {
        Pattern pattern = Pattern.compile(HEX_PATTERN);
        boolean valid = false;
        valid = pattern.matcher(hexColorCode).matches();
        return valid;
    }

    /**
     * mkdirs also creates missing parents. Each folder is checked separately, so an existing base
     * directory still gets any missing Media or content subfolder.
     */
    public void createBookShelfFolder(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File mediaFolder = new File(path + File.separator + "Media/");
        if (!mediaFolder.exists()) {
            mediaFolder.mkdirs();
        }
        File contentFolder = new File(path + File.separator + "content/");
        if (!contentFolder.exists()) {
            contentFolder.mkdirs();
        }
    }

    /**
     * Changes the shared base directory in place. For example, "/sdcard/BookShelf" with id "42"
     * becomes "/sdcard/BookShelf/42", and "/sdcard/BookShelf/7" becomes "/sdcard/BookShelf/42". A
     * second call then swaps the last segment "42" for "42", so the path stays the same.
     */
    public void checkBookShelfPath() {
        String[] path = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY.split("/");
        if (path[path.length - 1] != null && PapyrusConst.BOOK_SHELF_ID != null) {
            if (path[path.length - 1].equals("BookShelf") || path[path.length - 1].equals(".BookShelf")) {
                PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY + File.separator + PapyrusConst.BOOK_SHELF_ID;

            } else {
                path[path.length - 1] = PapyrusConst.BOOK_SHELF_ID;
                int endIndex = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY.lastIndexOf("/");
                if (endIndex != -1) {
                    PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY = PapyrusConst.PAPYRUS_BOOKSHELF_BASE_DIRECTORY.substring(0, endIndex) + File.separator + PapyrusConst.BOOK_SHELF_ID;

                }
            }

        }

    }



    /**
     * Does nothing for a null or empty URL, or for one already cached under that URL. Otherwise it
     * runs the download on an AsyncTask with a 5-second read timeout and logs any IOException.
     */
    public static  void saveShelfImages(final String imageUrl) {
        new AsyncTask<Void, Void,Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if(imageUrl != null && !imageUrl.equals("") && !(GlideUtils.isImageCached(imageUrl,""))) {

                        Bitmap loadedImage = null;
                        URL url = null;
                        HttpURLConnection connection;
                        url = new URL(imageUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(5000);
                        connection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
                        connection.addRequestProperty("User-Agent", "Mozilla");
                        connection.addRequestProperty("Referer", "google.com");

                        boolean redirect = false;
                        int status = connection.getResponseCode();
                        // Only 301, 302 and 303 count as redirects, and just one hop is followed.
                        // Any other non-200 status goes on to getInputStream, which throws for
                        // error codes, and that exception is logged.
                        if (status != HttpURLConnection.HTTP_OK) {
                            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                                    || status == HttpURLConnection.HTTP_MOVED_PERM
                                    || status == HttpURLConnection.HTTP_SEE_OTHER)
                                redirect = true;
                        }

                        if (redirect) {
                            String newUrl = connection.getHeaderField("Location");
                            // If the image was cached in the meantime, the first connection is
                            // kept instead of following Location.
                            if(!(GlideUtils.isImageCached(imageUrl,""))) {
                                connection = (HttpURLConnection) new URL(newUrl).openConnection();
                            }
                        }
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        loadedImage = BitmapFactory.decodeStream(input);
                        // The bitmap is stored under the original imageUrl, not the redirect
                        // target, so the cache check at entry finds it on the next call.
                        GlideUtils.cacheImage(loadedImage,imageUrl,"");
                    }

                }catch (IOException ex){
                    Utils.Loge("DEVTAG", "CACHING IMAGE -----> "+ex.getMessage());
                }
                return null;
            }
        }.execute();

    }

}
