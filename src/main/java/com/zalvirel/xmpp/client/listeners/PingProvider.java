package com.zalvirel.xmpp.client.listeners;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Maps every IQ it is registered for to an empty Ping. The XML payload is not read.
 */
public class PingProvider implements IQProvider {

  @Override
  public IQ parseIQ(XmlPullParser objPullParser)throws Exception
  {

       // Ignore the content of the packet and just return an empty Ping packet.
       return new Ping();
    }
 }
