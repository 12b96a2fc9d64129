/*
 * Replaces the text of the first credit-words element under a credit in a MusicXML score file
 * stored in the app's private files directory. The file is loaded into a DOM and the element is
 * found with XPath. The document is then written back over the same file, with the MusicXML
 * partwise doctype and two-space indentation. Any failure is reported to Firebase Crashlytics
 * instead of being thrown, so callers get no signal that the rename did not happen.
 */
package app.exercise.media;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.content.Context;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ScoreRenamer
{
    public static final String TAG = "h";

    public static void renameExercise(String exerciseName, String newName, Context context) {
        try {
            File file = new File(context.getFilesDir(),exerciseName);

            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = db.parse(file);

            XPath xPath =  XPathFactory.newInstance().newXPath();

            String expression = "/score-partwise/credit/credit-words";
            // With NODE the expression returns the first match in document order, or null when
            // there is none. In that case setTextContent throws and the catch below handles it,
            // leaving the file unchanged.
            Node node =  (Node)xPath.compile(expression).evaluate(document, XPathConstants.NODE);
            node.setTextContent(newName);

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//Recordare//DTD MusicXML 2.0 Partwise//EN");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://www.musicxml.org/dtds/partwise.dtd");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent-amount property is processor-specific; it sets two spaces per level on
            // top of INDENT.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(file);
            transformer.transform(source,result);
        } catch (Exception e) {
            // A missing file, a parse error, a missing credit-words element and a write failure
            // all end here; the file is rewritten only when every earlier step succeeds.
            FirebaseCrashlytics.getInstance().log("E/"+TAG+": "+"Error renaming exercise in file");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
