/*
 * SAX handler that turns a plist XML document into a list of SSItem entries plus the list's timing
 * values. startDocument creates the list, and a plist element supplies htime, ptime, ftime and the
 * tj statistics URL. Each v element opens a view item and each a element an app item; the
 * element's end tag adds the item to the list. An m element switches the open item to a market
 * link when the device can open it. Text content is ignored, since every value comes from
 * attributes.
 */
package com.rensara.smartsystem;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析MBAPPSS PH列表XML
 */
public final class ParsePHListXML extends DefaultHandler {
    
    /**
     * Null until startDocument, which replaces it with a fresh list on each parse.
     */
    private List<SSItem>     mListSSItem      = null; //用于存放接口产品列表
    private SSItem          mSSItem	  	= null;     //用于存放接口产品对象
    private String          preTag      = null;     //用于区别Tag
    private Context         context     = null;
    private String mHttpTime = "";                  //时间间隔
    private String mPHTime = "";                    //保护期
    private String mFirstTime = "";                 //第一个应用开始时间
    /**
     * Copied into each item at its start tag, so only a tj value read before an item reaches that
     * item.
     */
    private String strTjUrl    = "";                //统计地址
    
    public  ParsePHListXML(Context ctx) {
    	this.context = ctx;
    }
    
    /**
     * Null before parsing starts, and an empty list when no item was kept.
     */
    public final List<SSItem> getList() {
        return mListSSItem;
    }
    
    public final String getHttpTime() {
        return mHttpTime;
    }
    
    public final String getPHTime() {
        return mPHTime;
    }
    
    public final String getFirstTime() {
        return mFirstTime;
    }
    
    @Override
    public final void startDocument() throws SAXException {
        mListSSItem = new ArrayList<SSItem>();
    }
    
    @Override
    public final void endDocument() throws SAXException {

    }
    
    @Override
    public final void startElement(String namespaceURI, String localName, String qName, 
            Attributes attr) throws SAXException {
        // Attribute names match without regard to case; an attribute that is absent leaves the
        // earlier value in place.
        if (qName.equalsIgnoreCase("plist")) {
            for (int i = 0; i < attr.getLength(); ++i) {
                if (attr.getQName(i).equalsIgnoreCase("htime")) {
                    mHttpTime = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("ptime")) {
                    mPHTime = attr.getValue(attr.getQName(i));
                }else if (attr.getQName(i).equalsIgnoreCase("ftime")) {
                    mFirstTime = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("tj")) {
                    strTjUrl = attr.getValue(attr.getQName(i));
                }
            }
        } else if (qName.equalsIgnoreCase("v")) {
            // View items are always kept; picName, taken from the picture URL, is the key MbappSS
            // uses for the picture file or cache entry.
            mSSItem = new SSItem();
            mSSItem.type = "view";
            for (int i = 0; i < attr.getLength(); ++i) {
                if (attr.getQName(i).equalsIgnoreCase("id")) {
                    mSSItem.id = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("jump")) {
                    mSSItem.jumpType = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("pic")) {
                    mSSItem.picUrl = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("url")) {
                    mSSItem.url = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("name")) {
                    mSSItem.name = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("desc")) {
                    mSSItem.desc = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("ptype")) {
                    mSSItem.pType = attr.getValue(attr.getQName(i));
                }
            }
            mSSItem.tjUrl = strTjUrl;
            mSSItem.picName = MbappComm.getMD5(mSSItem.picUrl);
        } else if (qName.equalsIgnoreCase("a")) {
            mSSItem = new SSItem();
            mSSItem.type = "app";
            for (int i = 0; i < attr.getLength(); ++i) {
                if (attr.getQName(i).equalsIgnoreCase("id")) {
                    mSSItem.id = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("jump")) {
                    mSSItem.jumpType = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("pic")) {
                    mSSItem.picUrl = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("url")) {
                    mSSItem.url = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("package")) {
                    mSSItem.packageName = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("name")) {
                    mSSItem.name = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("desc")) {
                    mSSItem.desc = attr.getValue(attr.getQName(i));
                } else if (attr.getQName(i).equalsIgnoreCase("ptype")) {
                    mSSItem.pType = attr.getValue(attr.getQName(i));
                }
            }
            mSSItem.tjUrl = strTjUrl;
            // An app already installed is dropped: mSSItem becomes null, so its m children and its
            // end tag do nothing.
            if (MbappComm.isSetup(context, mSSItem.packageName)) {
                mSSItem = null;
            } else {
                mSSItem.picName = MbappComm.getMD5(mSSItem.picUrl);
            }
        } else if (qName.equalsIgnoreCase("m")) {
            // Market data applies only to the open item and only while its jump type is not yet 4,
            // so the first usable m element wins. A non-numeric jump type makes parseInt throw,
            // which ends the parse.
            if (mSSItem != null && Integer.parseInt(mSSItem.jumpType, 10) != 4) {
                String marketUrl = "";
                String marketName = "";
                String marketPck = "";
                for (int i = 0; i < attr.getLength(); ++i) {
                    if (attr.getQName(i).equalsIgnoreCase("url")) {
                        marketUrl = attr.getValue(attr.getQName(i));
                    } else if (attr.getQName(i).equalsIgnoreCase("market")) {
                        marketName = attr.getValue(attr.getQName(i));
                    } else if (attr.getQName(i).equalsIgnoreCase("p")) {
                        marketPck = attr.getValue(attr.getQName(i));
                    }
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(marketUrl));
                // The market URL counts only if some installed activity can view it.
                int marketActivityCount = context.getPackageManager().queryIntentActivities(
                        intent, 0).size();
                if (marketActivityCount > 0) {
                    // Without a market package, any viewer is enough and the market name becomes
                    // "list"; with one, that package must also have a launch intent.
                    if (marketPck.equals("")) {
                        mSSItem.jumpType = "4";
                        mSSItem.url = marketUrl;
                        mSSItem.marketName = "list";
                    } else {
                        //判断市场包名是否有可能存在
                        Intent marketIntent=context.getPackageManager().getLaunchIntentForPackage(marketPck);
                        if(marketIntent != null) {
                            mSSItem.jumpType = "4";
                            mSSItem.url = marketUrl;
                            mSSItem.marketName = marketName;
                            mSSItem.marketPackage = marketPck;
                        }
                    }
                }
            }
        }
        preTag = qName;
    }
    
    @Override
    public final void endElement(String namespaceURI, String localName, String qName) 
            throws SAXException {
        // A closing v or a stores the open item and clears it, so a later m element outside an
        // item changes nothing.
        if ((qName.equalsIgnoreCase("v") || qName.equalsIgnoreCase("a")) && mSSItem != null) {
            mListSSItem.add(mSSItem);
            mSSItem = null;
        }
        preTag = null;
    }
    
    @Override
    public final void characters(char[] ch, int start, int length) 
            throws SAXException {
        
    }
}
