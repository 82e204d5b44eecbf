/*
 * Registers Smack extension parsers for several child elements of chat stanzas, and separately
 * turns an incoming message stanza into one chat message object. The static initializer runs
 * initProvider once when the class is loaded, adding one provider per element name under the
 * jabber:client namespace. Each provider rebuilds its element as escaped XML text and wraps that
 * string in an extension element whose toXML returns it. readMessage walks the stanza's children
 * with readText, readTextAndAttribute and skip, then picks a single message type by a fixed
 * priority.
 */
package com.dravizo.controller.chat;

import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.utils.tuple.Tuple2;

import java.io.IOException;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SmackProviderManagerBridge {
	
	static {
		// Registration is a side effect of class loading, so it happens the first time any member
		// of this class is used, such as readMessage.
		initProvider();
	}
	
	static private final String JABER_CLIENT_NAMESPACE = "jabber:client";

	/**
	 * A null attribute name means the rebuilt element keeps only its text.
	 */
	private static void addProviderForElementWithAttribute(String element, String attribute) {
		ProviderManager.addExtensionProvider(element, JABER_CLIENT_NAMESPACE, createPacketExtensionProvider(element, attribute));
	}
	
	/**
	 * The provider ignores beginDepth and captures both names, so every parse of this element goes
	 * through performParseExtension with the same settings.
	 */
	private static ExtensionElementProvider createPacketExtensionProvider(final String _elementName, final String _attributeName) {
		
		return new ExtensionElementProvider() {
            public Element parse(XmlPullParser parser, int beginDepth) {
                return SmackProviderManagerBridge.performParseExtension(_elementName, _attributeName, parser);
            }
        };
	}
    
	/*
	 * ProviderManager.addExtensionProvider("extension", "jabber:client", extensionProvider) registers a parser with smack.
	 * Each registered parser delegates to parseToXML(), which rebuilds an XML representation of the element.
	 */
	private static void initProvider(){
		// image, name and user_id keep only their text, while received, read and blocked also keep
		// unique_id, the same attribute readMessage reads for them.
		addProviderForElementWithAttribute("image", null);
		
		addProviderForElementWithAttribute("name", null);
		
		addProviderForElementWithAttribute("user_id", null);
		
		addProviderForElementWithAttribute("received", "unique_id");
		addProviderForElementWithAttribute("read", "unique_id");
		addProviderForElementWithAttribute("blocked", "unique_id");
	}
	
	
    /** 
     * Rebuilds the current element as an XML string, optionally keeping one attribute.
     * Returns an empty string if parsing fails.
     */
    private static String parseToXML(String _elementName, String _attributeName, XmlPullParser parser)
    {
    	
    	// The empty default is what callers get on any failure, because the assignment below
    	// happens only after parseToXMLRun returns normally.
    	String result = "";
    	
    	try
    	{
    		result = parseToXMLRun(_elementName, _attributeName, parser, result);
    		
    	}
    	catch (Throwable e)
    	{
    		e.printStackTrace();
    	}
    	
    	return result;
    }
    
    private static String parseToXMLRun(String _elementName, String _attributeName, XmlPullParser parser, String result) throws IOException, XmlPullParserException
    {    	
		// When the parser is not on the expected element, the passed-in result (empty here) is
		// returned and the parser is not advanced.
		if (parser.getName().equals(_elementName)) {
			
			if (_attributeName == null)
			{
				// readText consumes through the end tag, and the decoded text is escaped again, so
				// the text a&b comes back as <name>a&amp;b</name>.
				result = "<" + _elementName + ">" + escapeXml(readText(parser, _elementName)) + "</" + _elementName + ">";
			}
			else
			{
				Tuple2<String, String> tuple = readTextAndAttribute(parser, _elementName, _attributeName) ;
				
				// A missing attribute gives null here, and the attribute is then left out
				// entirely, for example <read>123</read>.
				String value = tuple.get2();
				
				// The attribute and text are escaped separately. For example text a<b with
				// unique_id x"y becomes <read unique_id="x&quot;y">a&lt;b</read>.
				result = "<" + _elementName + (value == null?"":" " + _attributeName + "=\"" + escapeXml(value) + "\"") + ">" + escapeXml(tuple.get1()) + "</" + _elementName + ">";
			}
		}
		
		return result;
    }

    /**
     * Replaces the five XML special characters with entities, so it's becomes it&apos;s; null is
     * passed through unchanged.
     */
    private static String escapeXml(String text)
    {
    	if (text == null)
    	{
    		return null;
    	}
    	// The capacity is only a starting size; the builder grows when entities make the output
    	// longer.
    	StringBuilder sb = new StringBuilder(text.length());
    	for (int i = 0; i < text.length(); i++)
    	{
    		char c = text.charAt(i);
    		switch (c)
    		{
    		case '&': sb.append("&amp;"); break;
    		case '<': sb.append("&lt;"); break;
    		case '>': sb.append("&gt;"); break;
    		case '"': sb.append("&quot;"); break;
    		case '\'': sb.append("&apos;"); break;
    		default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    private static ExtensionElement performParseExtension(final String _elementName, final String _attributeName, XmlPullParser parser){
    	
    	// The XML is built right away, while the parser still sits on the element, so later toXML
    	// calls do not touch the parser.
    	final String xmlToReturn = parseToXML(_elementName, _attributeName, parser);
    	
    	return new DefaultExtensionElement(_elementName, _attributeName){

    		@Override
    		public String getNamespace() {
    			// The namespace is reported as jabber:client regardless of what the superclass
    			// constructor received.
    			return "jabber:client";
    		}
    		
    		@Override
    		public String toXML(){
				// This may be the empty string when rebuilding the element failed.
				return xmlToReturn;
    		}

			@Override
			public String getElementName() {
				return _elementName;
			}
    	};
    }
    
    
    
    /** 
     * Reads a <message> stanza and turns it into the matching chat message type,
     * or returns null if none of the known sub-elements is present.
     */
    static public AbstractChatMessage readMessage(XmlPullParser parser) throws IOException, XmlPullParserException 
    {
    	// Throws XmlPullParserException unless the parser is on a message start tag; the
    	// attributes must be read here, before the parser moves on.
    	parser.require(XmlPullParser.START_TAG, null, "message");
    	
    	// Get message fields
    	String to = parser.getAttributeValue(null, "to");
        String from = parser.getAttributeValue(null, "from");
        String id = parser.getAttributeValue(null, "id");
        
        // New fields
    	Tuple2<String, String> deliveryReceiptTimestampAndUniqueId = null;
    	Tuple2<String, String> readReceiptTimestampAndUniqueId = null;
    	String userComposing = null;
    	String userStoppedComposing = null;
    	Tuple2<String, String> blockedTimestampAndUniqueId = null;
    	
    	// Chat message fields
    	String message = null;
    	String image = null;
    	
    	
    	// Each child handler below leaves the parser on that child's own end tag, so the first
    	// END_TAG seen by next() is the message's closing tag. Text and other events between
    	// children are ignored.
    	while ( parser.next() != XmlPullParser.END_TAG )
    	{
    		if ( parser.getEventType() != XmlPullParser.START_TAG )
    		{
    			continue;
    		}
    		
    		String subtagName = parser.getName();
    		// A repeated child overwrites the value read from an earlier one.
    		if( subtagName.equals("body"))
    		{
    			message = readText( parser, "body" );
    		}
    		else if( subtagName.equals("image"))
    		{
    			image = readText( parser, "image" );
    		}
    		else if( subtagName.equals("received"))
    		{
    			deliveryReceiptTimestampAndUniqueId = readTextAndAttribute( parser, "received", "unique_id" );
    		}
    		else if( subtagName.equals("read"))
    		{
    			readReceiptTimestampAndUniqueId = readTextAndAttribute( parser, "read", "unique_id" );
    		}
    		else if( subtagName.equals("composing"))
    		{
    			userComposing = readText( parser, "composing" );
    		}
    		else if( subtagName.equals("paused"))
    		{
    			userStoppedComposing = readText( parser, "paused" );
    		}
    		else if( subtagName.equals("blocked"))
    		{
    			blockedTimestampAndUniqueId = readTextAndAttribute( parser, "blocked", "unique_id" );
    		} 
    		else 
    		{ // unknown tag, skip it
    			// Unknown children are skipped with their whole subtree, so their nested tags
    			// cannot end the loop early.
    			skip(parser);
    		}
    	}
    	
    	
    	// The priority is received, read, composing, paused, blocked, then body; a stanza carrying
    	// both read and body becomes a MessageReadReceipt and its body is dropped.
    	if(deliveryReceiptTimestampAndUniqueId != null)
    	{
    		long timestamp;
    		
    		try
    		{
    			// An empty or non-numeric text such as abc throws NumberFormatException, and the
    			// current time in seconds is used instead; get2 is null when unique_id was absent.
    			timestamp = Long.parseLong(deliveryReceiptTimestampAndUniqueId.get1());
    		}
    		catch (Throwable t)
    		{
    			timestamp = System.currentTimeMillis() / 1000;
    		}
			
    		return new MessageDeliveryReceipt(to, from, id, timestamp, deliveryReceiptTimestampAndUniqueId.get2());
    	}
    	else if(readReceiptTimestampAndUniqueId != null)
    	{
    		long timestamp;
    		
    		try
    		{
    			timestamp = Long.parseLong(readReceiptTimestampAndUniqueId.get1());
    		}
    		catch (Throwable t)
    		{
    			timestamp = System.currentTimeMillis() / 1000;
    		}
			
    		return new MessageReadReceipt(to, from, id, timestamp, readReceiptTimestampAndUniqueId.get2());
    	}
    	else if(userComposing != null)
    	{
    		// Only the presence of composing matters; an empty element yields an empty string,
    		// which is still non-null.
    		return new UserComposing(to, from, id);
    	}
    	else if(userStoppedComposing != null)
    	{
    		return new UserStoppedComposing(to, from, id);
    	}
    	else if(blockedTimestampAndUniqueId != null)
    	{
    		long timestamp;
    		
    		try
    		{
    			timestamp = Long.parseLong(blockedTimestampAndUniqueId.get1());
    		}
    		catch (Throwable t)
    		{
    			timestamp = System.currentTimeMillis() / 1000;
    		}
			
    		return new MessageBlocked(to, from, id, timestamp, blockedTimestampAndUniqueId.get2());
    	}
    	else if(message != null)
    	{
    		// image stays null when the stanza has no image child.
    		return new RegularChatMessage(to, from, id, message, image);
    	}
    	else
    	{
    		// A message with only unknown children, or with none at all, ends up here.
    		return null;
    	}
        
    }
    
    
    /**
     * Requires a start tag named tagName and leaves the parser on its end tag; an empty element
     * yields an empty string. Text followed by a child element fails the final require.
     */
    private static String readText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException 
    {
    	
    	String result = "";
    	
		parser.require(XmlPullParser.START_TAG, null, tagName);
		
	    if (parser.next() == XmlPullParser.TEXT) 
	    {
	        result = parser.getText();
	        parser.nextTag();
	    }
	    parser.require(XmlPullParser.END_TAG, null, tagName);
	    return result;
    } 
    
    
    private static Tuple2<String, String> readTextAndAttribute(XmlPullParser parser, String tagName, String attrName) throws IOException, XmlPullParserException 
    {
    	
    	String result = "";
    	String attribute = null;
    	// The attributes are only available while the parser is on the start tag, so they are read
    	// before next() moves it.
    	int attributeCount = parser.getAttributeCount();
    	
		parser.require(XmlPullParser.START_TAG, null, tagName);
		
		for(int i = 0; i < attributeCount; i++)
		{
			// The first attribute with a matching name wins; attribute stays null if there is
			// none.
			if (parser.getAttributeName(i).equals(attrName))
			{
				attribute = parser.getAttributeValue(i);
				break;
			}
		}
		
	    if (parser.next() == XmlPullParser.TEXT) 
	    {
	        result = parser.getText();
	        parser.nextTag();
	    }
	    parser.require(XmlPullParser.END_TAG, null, tagName);
	    return new Tuple2<String, String>(result, attribute);
    } 
    
     
    /**
     * Consumes an element with all of its descendants and stops on its matching end tag. For
     * <x><y/></x> the depth goes 1, 2, 1, 0, ending on the end tag of x, so the caller's next()
     * reaches the following sibling.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
     }
	
    
    
}
