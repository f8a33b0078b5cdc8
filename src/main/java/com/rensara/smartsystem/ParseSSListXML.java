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
 * 解析服务器下发XML数据
 *
 */
public final class ParseSSListXML extends DefaultHandler {
	/**
	 * 智能系统列表(slist)
	 */
	private List<SSItem> mSSList = null;

	/**
	 * llist 节点下的列表
	 */
	private List<SSItem> mSLList = null;

	/**
	 * 服务器配置列表
	 */
	private List<ConfigItem> mConfigList = null;

	/**
	 * 当前解析的列表实体
	 */
	private SSItem mSSItem = null;

	/**
	 * 当前解析的配置实体
	 */
	private ConfigItem mConfigItem = null;

	/**
	 * 上一个元素
	 */
	private String preTag = null;
	
	private Context context = null;

	/**
	 * 统计地址
	 */
	private String strTjUrl = "";

	/**
	 * 列表类型
	 */
	private String strListType = "";

	/**
	 * 构造函数
	 */
	public ParseSSListXML(Context context) {
		this.context = context;
	}

	/**
	 * 获取智能系统数据
	 */
	public final List<SSItem> getSSList() {
		return mSSList;
	}

	/**
	 * 获取 llist 数据
	 */
	public final List<SSItem> getSLList() {
		return mSLList;
	}

	/**
	 * 获取服务器配置数据
	 */
	public final List<ConfigItem> getConfigList() {
		return mConfigList;
	}

	@Override
	public final void startDocument() throws SAXException {
		mSSList = new ArrayList<SSItem>();
		mSLList = new ArrayList<SSItem>();
		mConfigList = new ArrayList<ConfigItem>();
	}

	@Override
	public final void endDocument() throws SAXException {

	}

	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (qName.equalsIgnoreCase("ret")) {
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("tj")) {
					strTjUrl = atts.getValue(atts.getQName(i));
					MbappComm.tjUrl = strTjUrl;
				}
			}
		} else if (qName.equalsIgnoreCase("slist")) {
			strListType = "slist";
		} else if (qName.equalsIgnoreCase("llist")) {
			strListType = "llist";

			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("lpic")) {
					MbappComm.spritePicUrl = atts.getValue(atts.getQName(i));
					MbappComm.spritePicName = MbappComm
							.getMD5(MbappComm.spritePicUrl);
				} else if (atts.getQName(i).equalsIgnoreCase("ltype")) {
					MbappComm.spriteType = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("stips")) {
					MbappComm.spriteTips = atts.getValue(atts.getQName(i));
				}
			}
		} else if (qName.equalsIgnoreCase("cnf")) {
			strListType = "cnf";
		} else if (qName.equalsIgnoreCase("v")) {
			mSSItem = new SSItem();
			mSSItem.type = "view";

			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("id")) {
					mSSItem.id = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("ptype")) {
					mSSItem.pType = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("name")) {
					mSSItem.name = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("desc")) {
					mSSItem.desc = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("jump")) {
					mSSItem.jumpType = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("pic")) {
					mSSItem.picUrl = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("url")) {
					mSSItem.url = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("vs")) {
					mSSItem.appVersion = atts.getValue(atts.getQName(i));
				}

			}

			mSSItem.tjUrl = strTjUrl;
			mSSItem.picName = MbappComm.getMD5(mSSItem.picUrl);

		} else if (qName.equalsIgnoreCase("a")) {
			mSSItem = new SSItem();
			mSSItem.type = "app";

			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("id")) {
					mSSItem.id = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("ptype")) {
					mSSItem.pType = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("name")) {
					mSSItem.name = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("desc")) {
					mSSItem.desc = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("jump")) {
					mSSItem.jumpType = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("package")) {
					mSSItem.packageName = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("pic")) {
					mSSItem.picUrl = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("url")) {
					mSSItem.url = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("vs")) {
					mSSItem.appVersion = atts.getValue(atts.getQName(i));
				}

			}

			mSSItem.tjUrl = strTjUrl;

			// 已安装的应用不加入列表
			if (MbappComm.isSetup(context, mSSItem.packageName)) {
				mSSItem = null;
			} else {
				mSSItem.picName = MbappComm.getMD5(mSSItem.picUrl);
			}

		} else if (qName.equalsIgnoreCase("m")) {
			if (mSSItem != null && Integer.parseInt(mSSItem.jumpType, 10) != 4) {
				String marketUrl = "";
				String marketName = "";
				String marketPackage = "";

				for (int i = 0; i < atts.getLength(); i++) {
					if (atts.getQName(i).equalsIgnoreCase("url")) {
						marketUrl = atts.getValue(atts.getQName(i));
					} else if (atts.getQName(i).equalsIgnoreCase("market")) {
						marketName = atts.getValue(atts.getQName(i));
					} else if (atts.getQName(i).equalsIgnoreCase("p")) {
						marketPackage = atts.getValue(atts.getQName(i));
					}
				}

				// 仅当有应用能打开该市场地址时才改为市场跳转
				Intent localIntent = new Intent(Intent.ACTION_VIEW);
				localIntent.setData(Uri.parse(marketUrl));
				if (context.getPackageManager().queryIntentActivities(
						localIntent, 0).size() > 0) {
					if (marketPackage.equals("")) {
						mSSItem.jumpType = "4";
						mSSItem.url = marketUrl;
						mSSItem.marketName = "list";
					} else {
						if (context.getPackageManager()
								.getLaunchIntentForPackage(marketPackage) != null) {
							mSSItem.jumpType = "4";
							mSSItem.url = marketUrl;
							mSSItem.marketName = marketName;
							mSSItem.marketPackage = marketPackage;
						}
					}
				}
			}

		} else if (qName.equalsIgnoreCase("c")) {
			mConfigItem = new ConfigItem();

			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equalsIgnoreCase("k")) {
					mConfigItem.key = atts.getValue(atts.getQName(i));
				} else if (atts.getQName(i).equalsIgnoreCase("v")) {
					mConfigItem.value = atts.getValue(atts.getQName(i));
				}
			}

			mConfigList.add(mConfigItem);
		}

		preTag = qName;

	}

	@Override
	public final void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		if ((qName.equalsIgnoreCase("v") || qName.equalsIgnoreCase("a"))
				&& mSSItem != null) {
			if (strListType.equals("slist")) {
				mSSList.add(mSSItem);
			} else if (strListType.equals("llist")) {
				mSLList.add(mSSItem);
			}

			mSSItem = null;
		}

		preTag = null;
	}

	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {

	}
}
