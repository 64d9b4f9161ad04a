/*
 * Converts an HTML string to a Spanned. It gives a fresh TagSoup parser, configured with one
 * shared HTML schema, to HtmlSpanParser, together with the image URL prefixes and the tag handler.
 */
package com.melnotia.maimai.view.richtext;

import android.text.Html;
import android.text.Spanned;

import com.melnotia.maimai.view.html.ImageUrlPrefixes;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HtmlHelper 
{
	private HtmlHelper() {
	}
	
	/** Lazily created shared HTML schema */
	private static class ParserHolder
	{
		/**
		 * The holder idiom builds the schema on first use of this class and shares it across
		 * calls, while each call gets its own Parser.
		 */
		private static final HTMLSchema parser=new HTMLSchema();
	}

	public static Spanned fromHtml(String html,ImageUrlPrefixes imageUrlPrefixes,Html.TagHandler tagHandler) {
		// Uses Html.FROM_HTML_MODE_LEGACY as the default flags.
		return fromHtml(html, Html.FROM_HTML_MODE_LEGACY,imageUrlPrefixes,tagHandler);
	}
	
	public static Spanned fromHtml(String html, int flags,ImageUrlPrefixes imageUrlPrefixes,Html.TagHandler tagHandler){
		
		Parser reader = new Parser();
		try {
			reader.setProperty(
					"http://www.ccil.org/~cowan/tagsoup/properties/schema",
                    ParserHolder.parser
                  );
		} catch (SAXNotRecognizedException e) {
			// The schema property is fixed, so a failure to set it is rethrown as an unchecked
			// exception rather than declared.
			throw new RuntimeException(e);
		} catch (SAXNotSupportedException e) {
			throw new RuntimeException(e);
		}

		HtmlSpanParser htmlParser= new HtmlSpanParser(html, imageUrlPrefixes, tagHandler, reader, flags);

		return htmlParser.parse();
	}
	
}
