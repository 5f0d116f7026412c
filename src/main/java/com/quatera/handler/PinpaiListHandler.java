/*
 * A SAX handler that builds Pinpai objects as the parser streams events. startElement opens a new
 * Pinpai at each pinpai tag, and characters collects text. endElement either copies the trimmed
 * text into the matching field or adds the finished Pinpai to the list. The buffer is reset at
 * every start and end tag, so each field receives only its own element's text.
 */
package com.quatera.handler;

import com.quatera.domain.Pinpai;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the brand feed: {@code <pinpais><pinpai><id/><name/><logo/><image/></pinpai>...</pinpais>}.
 */
public class PinpaiListHandler extends DefaultHandler {
	private List<Pinpai> pinpaiList = new ArrayList<Pinpai>();
	private Pinpai pinpai;
	private StringBuilder text = new StringBuilder();

	public List<Pinpai> getPinpaiList() {
		return pinpaiList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("pinpai".equals(qName))
			pinpai = new Pinpai();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may split one text node over several characters calls, so the pieces are
		// appended, not replaced.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		if ("pinpai".equals(qName)) {
			pinpaiList.add(pinpai);
			pinpai = null;
		} else if (pinpai != null) {
			if ("id".equals(qName))
				pinpai.setId(value);
			else if ("name".equals(qName))
				pinpai.setName(value);
			else if ("logo".equals(qName))
				pinpai.setLogo(value);
			else if ("image".equals(qName))
				pinpai.setImage(value);
		}
		text.setLength(0);
	}
}
