package com.melnotia.maimai.view.richtext;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;

import java.io.StringReader;
import java.util.Locale;

/**
 * Turns an HTML fragment into styled text. TagSoup reads the markup and this handler builds the
 * spans: b/strong, i/em, u, s/strike/del, big, small, sup, sub, font (color, size), span
 * (style="color:..."), a (href), br, p, div and img (through the image getter). Any other tag goes
 * to the tag handler, when one is given. With FROM_HTML_MODE_LEGACY a paragraph ends with a blank
 * line, otherwise with a single line break.
 */
public class HtmlSpanParser implements ContentHandler {

    private final String source;
    private final Html.ImageGetter imageGetter;
    private final Html.TagHandler tagHandler;
    private final Parser reader;
    private final int flags;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public HtmlSpanParser(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler,
                          Parser parser, int flags) {
        this.source = source == null ? "" : source;
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.reader = parser;
        this.flags = flags;
    }

    public Spanned parse() {
        reader.setContentHandler(this);
        try {
            reader.parse(new InputSource(new StringReader(source)));
        } catch (Exception e) {
            // TagSoup accepts any markup; a failure here is an I/O error on a string reader.
            throw new RuntimeException(e);
        }
        // Marks still open (a tag that never closed) are dropped with no style.
        for (Mark mark : builder.getSpans(0, builder.length(), Mark.class)) {
            builder.removeSpan(mark);
        }
        return builder;
    }

    /** Stands where a tag opened until it closes and its style span replaces it. */
    private static class Mark {
        final String tag;
        final Object span;
        /** Set on a font's colour mark when the same font's size mark follows it. */
        boolean pairedWithNext;

        Mark(String tag, Object span) {
            this.tag = tag;
            this.span = span;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tag = localName.toLowerCase(Locale.ROOT);
        switch (tag) {
            case "br":
                builder.append('\n');
                break;
            case "p":
            case "div":
                paragraphBreak();
                break;
            case "b":
            case "strong":
                open(tag, new StyleSpan(Typeface.BOLD));
                break;
            case "i":
            case "em":
            case "cite":
            case "dfn":
                open(tag, new StyleSpan(Typeface.ITALIC));
                break;
            case "u":
                open(tag, new UnderlineSpan());
                break;
            case "s":
            case "strike":
            case "del":
                open(tag, new StrikethroughSpan());
                break;
            case "big":
                open(tag, new RelativeSizeSpan(1.25f));
                break;
            case "small":
                open(tag, new RelativeSizeSpan(0.8f));
                break;
            case "sup":
                open(tag, new SuperscriptSpan());
                break;
            case "sub":
                open(tag, new SubscriptSpan());
                break;
            case "a":
                String href = attributes.getValue("", "href");
                open(tag, href == null ? null : new URLSpan(href));
                break;
            case "font":
                openFont(tag, attributes.getValue("", "color"), attributes.getValue("", "size"));
                break;
            case "span":
                openFont(tag, styleColor(attributes.getValue("", "style")), null);
                break;
            case "img":
                image(attributes.getValue("", "src"));
                break;
            case "html":
            case "body":
                break;
            default:
                if (tagHandler != null) {
                    tagHandler.handleTag(true, tag, builder, reader);
                }
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String tag = localName.toLowerCase(Locale.ROOT);
        switch (tag) {
            case "br":
            case "img":
            case "html":
            case "body":
                break;
            case "p":
            case "div":
                paragraphBreak();
                break;
            case "b":
            case "strong":
            case "i":
            case "em":
            case "cite":
            case "dfn":
            case "u":
            case "s":
            case "strike":
            case "del":
            case "big":
            case "small":
            case "sup":
            case "sub":
            case "a":
            case "font":
            case "span":
                close(tag);
                break;
            default:
                if (tagHandler != null) {
                    tagHandler.handleTag(false, tag, builder, reader);
                }
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Runs of white space count as one space, as in a browser; a space right after a line
        // break or at the very start is left out.
        StringBuilder text = new StringBuilder();
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                char prev;
                if (text.length() > 0) {
                    prev = text.charAt(text.length() - 1);
                } else if (builder.length() > 0) {
                    prev = builder.charAt(builder.length() - 1);
                } else {
                    prev = '\n';
                }
                if (prev != ' ' && prev != '\n') {
                    text.append(' ');
                }
            } else {
                text.append(c);
            }
        }
        builder.append(text);
    }

    private void open(String tag, Object span) {
        int at = builder.length();
        builder.setSpan(new Mark(tag, span), at, at, Spannable.SPAN_MARK_MARK);
    }

    private void openFont(String tag, String color, String size) {
        Object span = null;
        int parsedColor = parseColor(color);
        if (parsedColor != 0 || "#000000".equalsIgnoreCase(color) || "black".equalsIgnoreCase(color)) {
            span = new ForegroundColorSpan(parsedColor);
        }
        if (size != null) {
            try {
                int px = Integer.parseInt(size.trim().replace("px", ""));
                // A font carrying both attributes keeps both: the size goes on its own mark.
                if (span != null) {
                    Mark colorMark = new Mark(tag, span);
                    colorMark.pairedWithNext = true;
                    int at = builder.length();
                    builder.setSpan(colorMark, at, at, Spannable.SPAN_MARK_MARK);
                }
                span = new AbsoluteSizeSpan(px, true);
            } catch (NumberFormatException ignored) {
                // An unreadable size leaves the text at its size.
            }
        }
        open(tag, span);
    }

    /**
     * Closes the innermost open mark of this tag (and, for a font with two marks, both of them),
     * putting its span over the text written since it opened.
     */
    private void close(String tag) {
        Mark[] marks = builder.getSpans(0, builder.length(), Mark.class);
        int end = builder.length();
        int closed = 0;
        int startOfFirst = -1;
        for (int i = marks.length - 1; i >= 0; i--) {
            Mark mark = marks[i];
            if (!mark.tag.equals(tag)) {
                continue;
            }
            int start = builder.getSpanStart(mark);
            if (closed > 0 && (start != startOfFirst || !mark.pairedWithNext)) {
                break;
            }
            builder.removeSpan(mark);
            if (mark.span != null && start != end) {
                builder.setSpan(mark.span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            startOfFirst = start;
            closed++;
            if (!"font".equals(tag)) {
                break;
            }
        }
    }

    private void image(String src) {
        Drawable drawable = imageGetter == null || src == null ? null : imageGetter.getDrawable(src);
        // The object replacement character stands for the picture in the text.
        int start = builder.length();
        builder.append('\uFFFC');
        if (drawable != null) {
            builder.setSpan(new ImageSpan(drawable, src), start, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void paragraphBreak() {
        int len = builder.length();
        if (len == 0) {
            return;
        }
        int wanted = flags == Html.FROM_HTML_MODE_LEGACY ? 2 : 1;
        int have = 0;
        while (have < wanted && have < len && builder.charAt(len - 1 - have) == '\n') {
            have++;
        }
        for (int i = have; i < wanted; i++) {
            builder.append('\n');
        }
    }

    private static String styleColor(String style) {
        if (style == null) {
            return null;
        }
        for (String part : style.split(";")) {
            int colon = part.indexOf(':');
            if (colon > 0 && "color".equalsIgnoreCase(part.substring(0, colon).trim())) {
                return part.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * "#rgb", "#rrggbb", "#aarrggbb" or a colour name; anything else gives 0.
     */
    private static int parseColor(String color) {
        if (color == null || color.trim().isEmpty()) {
            return 0;
        }
        String c = color.trim();
        if (c.length() == 4 && c.charAt(0) == '#') {
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public void processingInstruction(String target, String data) {
    }

    @Override
    public void skippedEntity(String name) {
    }
}
