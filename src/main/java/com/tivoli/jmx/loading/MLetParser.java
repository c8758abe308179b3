/*
 * Turns the text of an MLET file into one MLetInfo per MLET tag by scanning it with two regular
 * expressions: one finds each tag, the other splits a tag's text into attributes. parse keeps the
 * MLetInfo being built, plus lists for its ARG types and values. It fills those lists from ARG
 * tags and copies them into the MLetInfo at the closing MLET tag. Format faults do not stop
 * parsing; they are recorded on the tag's MLetInfo, and only the first fault is kept.
 */
package com.tivoli.jmx.loading;

import com.ibm.logging.MessageCatalog;
import com.tivoli.jmx.utils.JmxLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Reads an MLET file: each <code>&lt;MLET CODE=class | OBJECT=serfile ARCHIVE="a.jar, b.jar"
 * [CODEBASE=url] [NAME=objectName] [VERSION=v]&gt;</code>, its <code>&lt;ARG TYPE=type
 * VALUE=value&gt;</code> tags and its <code>&lt;/MLET&gt;</code>. Tag and attribute names are
 * read in any case, values quoted or not; any other text is ignored.
 */
public final class MLetParser
{
    private static final MessageCatalog mc = JmxLog.getMessageCatalog("Loading");

    /**
     * Group 1 is "/" for a closing tag, group 2 is the tag name, and group 3 is the attribute text
     * up to the first '>'.
     */
    private static final Pattern TAG = Pattern.compile("<\\s*(/?)\\s*(\\w+)([^>]*)>");

    /**
     * The value is double-quoted (group 2), single-quoted (group 3), or a bare run with no space,
     * quote or '>' (group 4).
     */
    private static final Pattern ATTRIBUTE = Pattern
            .compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

    private MLetParser()
    {}

    /**
     * @return an MLetInfo for each MLET tag, with its exception set where the tag breaks the
     *         format.
     */
    public static MLetInfo[] parse(InputStream in) throws IOException
    {
        // The whole stream is read into memory and decoded as UTF-8.
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        List infos = new ArrayList();
        MLetInfo info = null;
        List types = null;
        List values = null;
        Matcher tag = TAG.matcher(text);
        while (tag.find())
        {
            String tagName = tag.group(2).toUpperCase();
            boolean end = tag.group(1).length() > 0;
            // Tag names were upper-cased, so <mlet> and <MLET> both match. ARG and closing tags
            // outside an MLET tag are skipped because info is null there.
            if (tagName.equals("MLET") && !end)
            {
                info = start(attributes(tag.group(3)));
                infos.add(info);
                types = new ArrayList();
                values = new ArrayList();
            }
            else if (tagName.equals("ARG") && !end && info != null)
            {
                Map arg = attributes(tag.group(3));
                if (arg.get("TYPE") == null || arg.get("VALUE") == null)
                    fail(info, new IllegalArgumentException(mc.getMessage("JMXlg0018E")));
                types.add(arg.get("TYPE"));
                values.add(arg.get("VALUE"));
            }
            else if (tagName.equals("MLET") && info != null)
            {
                // Example: <MLET CODE=a.B ARCHIVE="x.jar, y.jar"><ARG TYPE=int VALUE=5></MLET>
                // gives signature ["int"] and values ["5"]. An MLET tag with no closing tag keeps
                // the empty arrays.
                info.signature = (String[]) types.toArray(new String[0]);
                info.paramsStringValues = (String[]) values.toArray(new String[0]);
                info = null;
            }
        }
        return (MLetInfo[]) infos.toArray(new MLetInfo[0]);
    }

    private static MLetInfo start(Map attributes)
    {
        MLetInfo info = new MLetInfo();
        info.code = (String) attributes.get("CODE");
        // "a.B.class" becomes "a.B".
        if (info.code != null && info.code.endsWith(".class"))
            info.code = info.code.substring(0, info.code.length() - ".class".length());
        info.object = (String) attributes.get("OBJECT");
        info.codebase = (String) attributes.get("CODEBASE");
        String archive = (String) attributes.get("ARCHIVE");
        if (archive == null)
            fail(info, new IllegalArgumentException(mc.getMessage("JMXlg0016E")));
        else
        {
            info.archive = archive.split(",");
            for (int i = 0; i < info.archive.length; i++)
                info.archive[i] = info.archive[i].trim();
        }
        // Exactly one of CODE and OBJECT must be present; both or neither is a fault.
        if ((info.code == null) == (info.object == null))
            fail(info, new IllegalArgumentException(mc.getMessage("JMXlg0017E")));
        String name = (String) attributes.get("NAME");
        if (name != null)
        {
            try
            {
                info.name = new ObjectName(name);
            }
            catch (MalformedObjectNameException e)
            {
                fail(info, new IllegalArgumentException(mc.getMessage("JMXlg0019E", name), e));
            }
        }
        return info;
    }

    /** Keeps the first fault found in a tag. */
    private static void fail(MLetInfo info, Throwable exception)
    {
        if (info.exception == null)
            info.exception = exception;
    }

    private static Map attributes(String text)
    {
        Map attributes = new HashMap();
        Matcher attribute = ATTRIBUTE.matcher(text);
        while (attribute.find())
        {
            String value = attribute.group(2) != null ? attribute.group(2)
                    : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
            // Names are upper-cased so lookups by "CODE" match any case; a repeated attribute
            // keeps its last value.
            attributes.put(attribute.group(1).toUpperCase(), value);
        }
        return attributes;
    }
}
