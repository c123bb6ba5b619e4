/*
 * Re-indents XML through an identity Transformer and logs it under the given head at debug level
 * through LogcatPrinter; on any failure, malformed XML included, the raw text is logged instead.
 */
package com.common.log.printer;

import android.util.Log;

import com.c.log.Logger;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Prints an XML body indented, after its log head.
 */
public class XmlPrinter {

    public static void print(String tag, String xml, String head) {
        String message;
        try {
            Source source = new StreamSource(new StringReader(xml));
            StreamResult result = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets an indent width of two spaces, which only transformers that read this extension
            // property honour.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(source, result);
            // A line separator after the first '>' puts the first tag of the output on its own
            // line.
            message = result.getWriter().toString().replaceFirst(">", ">" + Logger.lineSeparator);
        } catch (Exception e) {
            message = xml;
        }
        LogcatPrinter.print(Log.DEBUG, tag, head + Logger.lineSeparator + message);
    }
}
