/*
 * Turns XML response bodies into single strings or lists of data objects using an xmlpull
 * XmlPullParser. byte2InputStream wraps a raw byte body in a stream and logs its UTF-8 decoding;
 * each pull2 method then reads one such stream from start to end, matching tag names
 * case-insensitively. The single-value methods keep the text of the last matching element. The
 * list methods create an object at its wrapper start tag, fill it from child tags, and append it
 * at the wrapper's end tag. Each parsing method builds its own parser and prints and swallows
 * parse and I/O errors, so callers get whatever was collected before a failure.
 */
package com.cm.omp.fuction;

import android.util.Log;

import com.cm.omp.fuction.data.AlbumInfo;
import com.cm.omp.fuction.data.BizInfo;
import com.cm.omp.fuction.data.ChartInfo;
import com.cm.omp.fuction.data.MusicInfo;
import com.cm.omp.fuction.data.TagInfo;
import com.cm.omp.fuction.data.ToneInfo;
import com.cm.omp.fuction.data.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 使用PULL解析器解析xml
 * 
 */
public class PullXMLTool {

	/**
	 * Wraps the body bytes in a stream for the pull2 methods below. The UTF-8 decoding is used
	 * only for the debug log, and the parsers are then told to read UTF-8 themselves. A parser
	 * reads the stream to its end, so parsing the same body a second time, for example for both
	 * resCode and resMsg, needs a fresh stream from this method.
	 */
	protected static InputStream byte2InputStream(byte[] responeBody) {
		// get the content of the body
		String responsBody = "";
		try {
			// If the charset were unsupported, the log line would be skipped and responsBody would
			// stay empty, but the stream below would still be built.
			responsBody = new String(responeBody, "utf-8");
			Log.d("responsBody", responsBody);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The stream is built over the original bytes, not over the decoded string, so the
		// decoding above has no effect on what the parser sees.
		return new ByteArrayInputStream(responeBody);
	}

	/**
	 * Returns the text of the last element named streamUrl, address, downUrl or StreamUrlCrbt, in
	 * any letter case. A later match overwrites an earlier one, so
	 * <address>a</address><downUrl>b</downUrl> gives "b". If nothing matches, or parsing fails
	 * before a match, the result is "".
	 */
	protected static String pull2Result(InputStream is) {
		String result = "";
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");
			// 循环输入元素
			int type = parser.getEventType();
			// The first event seen is START_DOCUMENT, and each pass advances with next() until
			// END_DOCUMENT.
			while (XmlPullParser.END_DOCUMENT != type) {
				// getName is null for text and document events, but it is only dereferenced in the
				// START_TAG case, where it is always set.
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("streamUrl")) {
						// nextText returns the element's text, or "" for an empty element, and
						// leaves the parser on its END_TAG, so the next() below moves past the
						// element. A child element inside a matched tag makes nextText throw
						// XmlPullParserException, which ends parsing with the value found so far.
						result = parser.nextText();
					} else if (nodeName.equalsIgnoreCase("address")) {
						result = parser.nextText();
					} else if (nodeName.equalsIgnoreCase("downUrl")) {
						result = parser.nextText();
					} else if (nodeName.equalsIgnoreCase("StreamUrlCrbt")) {
						result = parser.nextText();
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same scan as pull2Result, for the single tag price. The text is returned as is, with no
	 * numeric conversion, and is "" when the tag is absent. If several price elements occur, the
	 * last one wins.
	 */
	protected static String pull2Price(InputStream is) {
		String result = "";
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");
			// 循环输入元素
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("price")) {
						result = parser.nextText();
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}
	
	/**
	 * Same scan, for the tag invalidDate. The text is returned without any date parsing, and the
	 * last occurrence wins.
	 */
	protected static String pull2InvalidDate(InputStream is) {
		String result = "";
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");
			// 循环输入元素
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("invalidDate")) {
						result = parser.nextText();
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Returns the text of the last resCode element, or "" if there is none or parsing fails first.
	 * The stream is consumed, so reading resMsg from the same body needs a fresh stream.
	 */
	protected static String pull2ResCode(InputStream is) {
		String resCode = "";
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("resCode")) {
						resCode = parser.nextText();
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resCode;
	}

	/**
	 * Returns the text of the last resMsg element, or "" if there is none or parsing fails first.
	 */
	protected static String pull2ResMsg(InputStream is) {
		String resMsg = "";
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("resMsg")) {
						resMsg = parser.nextText();
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resMsg;
	}

	/**
	 * Returns null when no userInfo start tag is seen. Field tags fill the most recently created
	 * UserInfo, so if several userInfo elements occur, only the last object is returned. A field
	 * tag such as uid that comes before any userInfo tag finds userInfo still null.
	 */
	protected static UserInfo pull2UserInfo(InputStream is) {
		UserInfo userInfo = null;
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					// This is a separate if rather than part of the chain below, so the wrapper
					// test runs first and a new object exists before its child tags arrive.
					if (nodeName.equalsIgnoreCase("userInfo")) {
						userInfo = new UserInfo();
					}
					if (nodeName.equalsIgnoreCase("uid")) {
						userInfo.setUid(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("username")) {
						userInfo.setUsername(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("memLevel")) {
						userInfo.setMemLevel(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("email")) {
						userInfo.setEmail(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("imageUrl")) {
						userInfo.setImageUrl(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("imageUrl2")) {
						userInfo.setImageUrl2(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("imageUrl3")) {
						userInfo.setImageUrl3(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("spaceUrl")) {
						userInfo.setSpaceUrl(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("mbUrl")) {
						userInfo.setMbUrl(parser.nextText());
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * The list is created on the START_DOCUMENT event, which is the first one seen, so a normal
	 * parse returns a non-null list, empty if no ChartInfo elements occur. It is null only if
	 * creating the factory or parser, or setInput, throws first. On a mid-document error, the
	 * entries completed so far are returned.
	 */
	protected static ArrayList<ChartInfo> pull2ChartInfos(InputStream is) {
		ArrayList<ChartInfo> chartInfos = null;
		ChartInfo chartInfo = null;
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();

			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created here and not at declaration, so it is still null if the
					// parser could not be set up.
					chartInfos = new ArrayList<ChartInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("ChartInfo")) {
						chartInfo = new ChartInfo();
					}
					// chartCode and chartName fill whichever ChartInfo is currently open. They are
					// read only after a ChartInfo start tag has created the object.
					if (nodeName.equalsIgnoreCase("chartCode")) {
						chartInfo.setChartCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("chartName")) {
						chartInfo.setChartName(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (chartInfo != null) {
						// The closing tag match ignores case, like the opening tag match.
						if (nodeName.equalsIgnoreCase("ChartInfo")) {
							// An entry joins the list only at its closing tag, so an entry cut
							// short by a parse error is left out.
							chartInfos.add(chartInfo);
							// Clearing the current object means a stray ChartInfo end tag with no
							// open entry adds nothing, because of the null check above.
							chartInfo = null;
						}
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chartInfos;
	}

	/**
	 * Builds one AlbumInfo per AlbumInfo element, with the same list life cycle as
	 * pull2ChartInfos. Child tags are matched by name alone, so a name or description tag nested
	 * at any depth inside an AlbumInfo sets that album's field, and a later one overwrites an
	 * earlier one.
	 */
	protected static ArrayList<AlbumInfo> pull2AlbumInfo(InputStream is) {
		ArrayList<AlbumInfo> albumInfos = null;
		AlbumInfo albumInfo = null;
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();

			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created on START_DOCUMENT so that a document without albums
					// yields an empty list rather than null.
					albumInfos = new ArrayList<AlbumInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("AlbumInfo")) {
						albumInfo = new AlbumInfo();
					}
					if (nodeName.equalsIgnoreCase("albumId")) {
						albumInfo.setAlbumId(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("name")) {
						albumInfo.setName(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("description")) {
						albumInfo.setDescription(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("language")) {
						albumInfo.setLanguage(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("singerName")) {
						albumInfo.setSingerName(parser.nextText());
					}else if (nodeName.equalsIgnoreCase("singerId")) {
						albumInfo.setSingerId(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("imgUrl")) {
						albumInfo.setImgUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (albumInfo != null) {
						// The album is appended and cleared at its own end tag. End tags of child
						// elements such as name fall through without effect.
						if (nodeName.equalsIgnoreCase("AlbumInfo")) {
							albumInfos.add(albumInfo);
							albumInfo = null;
						}
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return albumInfos;
	}

	/**
	 * Builds one MusicInfo per MusicInfo element, following the same open, fill and close pattern.
	 * count, price and crbtValidity are stored as raw text, so any numeric or date handling is
	 * left to the users of MusicInfo.
	 */
	protected static ArrayList<MusicInfo> pull2MusicInfo(InputStream is) {
		ArrayList<MusicInfo> musicInfos = null;
		MusicInfo musicInfo = null;
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();

			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					musicInfos = new ArrayList<MusicInfo>();
					break;
				case XmlPullParser.START_TAG:
					// A new MusicInfo start tag replaces any open object that was not yet closed,
					// and that earlier object is never added.
					if (nodeName.equalsIgnoreCase("MusicInfo")) {
						musicInfo = new MusicInfo();
					}
					if (nodeName.equalsIgnoreCase("musicId")) {
						musicInfo.setMusicId(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("count")) {
						musicInfo.setCount(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("crbtValidity")) {
						musicInfo.setCrbtValidity(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("price")) {
						musicInfo.setPrice(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("songName")) {
						musicInfo.setSongName(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("singerName")) {
						musicInfo.setSingerName(parser.nextText());
					}else if (nodeName.equalsIgnoreCase("singerId")) {
						musicInfo.setSingerId(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (musicInfo != null) {
						// Appending happens only here, so a MusicInfo whose end tag never arrives
						// is not in the result.
						if (nodeName.equalsIgnoreCase("MusicInfo")) {
							musicInfos.add(musicInfo);
							musicInfo = null;
						}
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return musicInfos;
	}

	/**
	 * Builds one TagInfo per TagInfo element. hasChild is kept as the raw element text and is not
	 * turned into a boolean here.
	 */
	protected static ArrayList<TagInfo> pull2TagInfo(InputStream is) {
		ArrayList<TagInfo> tagInfos = null;
		TagInfo tagInfo = null;
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();

			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					// The list exists from the first event on, so callers get an empty list rather
					// than null when the XML holds no TagInfo elements.
					tagInfos = new ArrayList<TagInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("TagInfo")) {
						tagInfo = new TagInfo();
					}
					if (nodeName.equalsIgnoreCase("tagId")) {
						tagInfo.setTagId(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("name")) {
						tagInfo.setName(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("description")) {
						tagInfo.setDescription(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("imgUrl")) {
						tagInfo.setImgUrl(parser.nextText());
					}else if (nodeName.equalsIgnoreCase("hasChild")) {
						tagInfo.setHasChild(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (tagInfo != null) {
						// The closing-tag check ignores case like the opening one, so
						// <tagInfo>…</TAGINFO> still completes an entry.
						if (nodeName.equalsIgnoreCase("TagInfo")) {
							tagInfos.add(tagInfo);
							tagInfo = null;
						}
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tagInfos;
	}

	/**
	 * Builds one ToneInfo per ToneInfo element. The toneID test ignores case, so a toneId or
	 * TONEID tag also sets the ID. toneValidDay is stored as raw text.
	 */
	protected static ArrayList<ToneInfo> pull2ToneInfo(InputStream is) {
		ArrayList<ToneInfo> toneInfos = null;
		ToneInfo toneInfo = null;
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();

			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					// The list is created here, at the start of the document, so it is null only
					// when parser setup fails.
					toneInfos = new ArrayList<ToneInfo>();
					break;
				case XmlPullParser.START_TAG:
					if (nodeName.equalsIgnoreCase("ToneInfo")) {
						toneInfo = new ToneInfo();
					}
					if (nodeName.equalsIgnoreCase("toneID")) {
						toneInfo.setToneID(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("toneName")) {
						toneInfo.setToneName(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("toneNameLetter")) {
						toneInfo.setToneNameLetter(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("singerName")) {
						toneInfo.setSingerName(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("singerNameLetter")) {
						toneInfo.setSingerNameLetter(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("toneValidDay")) {
						toneInfo.setToneValidDay(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("info")) {
						toneInfo.setInfo(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("toneType")) {
						toneInfo.setToneType(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (toneInfo != null) {
						// The finished tone is appended and the current reference cleared, so the
						// next ToneInfo start tag begins a fresh object.
						if (nodeName.equalsIgnoreCase("ToneInfo")) {
							toneInfos.add(toneInfo);
							toneInfo = null;
						}
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return toneInfos;
	}

	/**
	 * Builds one BizInfo per BizInfo element, with the same list life cycle as the other list
	 * parsers. originalPrice and salePrice are kept as separate raw strings, and no comparison or
	 * conversion is done here.
	 */
	protected static ArrayList<BizInfo> pull2BizInfo(InputStream is) {
		ArrayList<BizInfo> bizInfos = null;
		BizInfo bizInfo = null;
		// 解析返回头
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			final XmlPullParser parser = factory.newPullParser();
			// 设置输入
			parser.setInput(is, "UTF-8");

			// 循环输入元素
			int type = parser.getEventType();

			while (XmlPullParser.END_DOCUMENT != type) {
				String nodeName = parser.getName();
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					bizInfos = new ArrayList<BizInfo>();
					break;
				case XmlPullParser.START_TAG:
					// A BizInfo start tag opens a new object, and any field tag read after it
					// fills that object until its end tag.
					if (nodeName.equalsIgnoreCase("BizInfo")) {
						bizInfo = new BizInfo();
					}
					if (nodeName.equalsIgnoreCase("bizCode")) {
						bizInfo.setBizCode(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("bizType")) {
						bizInfo.setBizType(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("originalPrice")) {
						bizInfo.setOriginalPrice(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("salePrice")) {
						bizInfo.setSalePrice(parser.nextText());
					} else if (nodeName.equalsIgnoreCase("description")) {
						bizInfo.setDescription(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (bizInfo != null) {
						if (nodeName.equalsIgnoreCase("BizInfo")) {
							// The entry is appended at its end tag and the reference cleared, so
							// each BizInfo element adds exactly one entry in document order.
							bizInfos.add(bizInfo);
							bizInfo = null;
						}
					}
					break;
				}// end switch
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bizInfos;
	}
}
