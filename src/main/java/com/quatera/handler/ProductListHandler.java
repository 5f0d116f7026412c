/*
 * Uses the same SAX pattern as PinpaiListHandler, but for Product. A new Product starts at each
 * product tag, text is gathered between tags, and each field's end tag converts the text into the
 * current Product. Closing a product adds it to the list and returns immediately.
 */
package com.quatera.handler;

import com.quatera.domain.Product;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the product feed: {@code <products><product>} with one element per field that
 * ProductService.AddProduct sends (id, title, width, height, sourcePrice, discountPrice, pic, bid,
 * url, size, discount).
 */
public class ProductListHandler extends DefaultHandler {
	private List<Product> productList = new ArrayList<Product>();
	private Product product;
	private StringBuilder text = new StringBuilder();

	public List<Product> getProductList() {
		return productList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if ("product".equals(qName))
			product = new Product();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		// The buffer is cleared before any return, so the next element starts with empty text.
		text.setLength(0);
		if ("product".equals(qName)) {
			productList.add(product);
			product = null;
			return;
		}
		// Field tags that appear outside a product element are skipped.
		if (product == null)
			return;
		// width, height and bid go through Integer.parseInt, and the prices through
		// Float.parseFloat. An empty or non-numeric value throws NumberFormatException out of the
		// parse. For example, "12.5" is accepted as a price but not as a width.
		if ("id".equals(qName))
			product.setId(value);
		else if ("title".equals(qName))
			product.setTitle(value);
		else if ("width".equals(qName))
			product.setWidth(Integer.parseInt(value));
		else if ("height".equals(qName))
			product.setHeight(Integer.parseInt(value));
		else if ("sourcePrice".equals(qName))
			product.setSourcePrice(Float.parseFloat(value));
		else if ("discountPrice".equals(qName))
			product.setDiscountPrice(Float.parseFloat(value));
		else if ("pic".equals(qName))
			product.setPic(value);
		else if ("bid".equals(qName))
			product.setBid(Integer.parseInt(value));
		else if ("url".equals(qName))
			product.setUrl(value);
		else if ("size".equals(qName))
			product.setSize(value);
		else if ("discount".equals(qName))
			product.setDiscount(value);
	}
}
