/*
 * Holds one module's entry from a versions XML file and reads and writes whole lists of them.
 * parseModules streams the XML with a pull parser and keeps a stack of open element names, so each
 * text node goes to the field named by its innermost element. It fills a caller-supplied map keyed
 * by module name, then removes entries again at the element's close when they are incomplete or
 * have paths that climb out of their base folder. saveModules writes a map back in the
 * module/moduleName form, which parseModules also reads. Equality and hashing use only the name.
 */
package sgt.utils.website.updator;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * to parse: <br>
 * &lt;?xml version="1.0" encoding="utf-8"?&gt;<br>
 * &lt;gameObjects&gt;<br>
 * &lt;gameObject gameID="1"&gt;<br>
 * &lt;Version&gt;2012-08-01&lt;/Version&gt;<br>
 * &lt;xmlFile&gt;01.xml&lt;/xmlFile&gt;<br>
 * &lt;/gameObject&gt;<br>
 * &lt;/gameObjects&gt;
 */
final class ModuleInfo {
	/**
	 * Key in the module maps, taken from the gameID or moduleName attribute.
	 */
	private String name;
	private String version;
	/**
	 * Folder, relative to the executable and resource roots, that holds the module's files;
	 * derived from detailFileName when the XML leaves it out.
	 */
	private String storageRelativePath;
	private String detailFileName;

	private String executableFileName;
	private String executableFileNameFor64;

	/**
	 * Only name takes part in equals and hashCode, so two entries with the same name but different
	 * versions are equal; VersionManager relies on this when it subtracts remote entries from
	 * local ones.
	 */
	@Override
	public int hashCode() {
		return 31 + ((name == null) ? 0 : name.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ModuleInfo)) {
			return false;
		}

		ModuleInfo other = (ModuleInfo) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	public String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	private void setVersion(String version) {
		this.version = version;
	}

	public String getDetailFileName() {
		return detailFileName;
	}

	private void setDetailFileName(String detailFileName) {
		this.detailFileName = detailFileName;
	}

	public String getStorageRelativePath() {
		return storageRelativePath;
	}

	private void setStorageRelativePath(String storageRelativePath) {
		this.storageRelativePath = storageRelativePath;
	}

	public String getExecutableFileName() {
		return executableFileName;
	}

	public String getExecutableFileNameFor64() {
		return executableFileNameFor64;
	}

	public void setExecutableFileName(String executableFileName) {
		this.executableFileName = executableFileName;
	}

	public void setExecutableFileNameFor64(String executableFileNameFor64) {
		this.executableFileNameFor64 = executableFileNameFor64;
	}

	/**
	 * Adds entries to modules in place without clearing it first, so a later entry with an
	 * existing name overwrites the earlier one. Parse and I/O errors are only printed, and entries
	 * already added stay in the map.
	 */
	public static void parseModules(File xmlFile, Map<String, ModuleInfo> modules) {
		FileInputStream in = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			in = new FileInputStream(xmlFile);
			xpp.setInput(in, "UTF-8");

			int eventType = xpp.getEventType();
			// Names of the currently open elements; the top is the element a text event belongs
			// to.
			Stack<String> stack = new Stack<String>();
			ModuleInfo moduleInfo = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String node = xpp.getName();
					stack.push(node);
					// Both gameObject and module start an entry; a tag without a gameID or
					// moduleName attribute still collects fields but is never put in the map.
					if (node.equals("gameObject") || node.equals("module")) {
						moduleInfo = new ModuleInfo();
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							String attrName = xpp.getAttributeName(i);
							if (attrName.equals("gameID") || attrName.equals("moduleName")) {
								String name = xpp.getAttributeValue(i);
								moduleInfo.setName(name);
								// The entry is registered as soon as its start tag is seen and may
								// be removed again at the matching end tag.
								modules.put(name, moduleInfo);
							}
						}
					}
					break;
				case XmlPullParser.TEXT:
					// Text is matched against the innermost open element; text directly inside the
					// module element, or outside any module, changes nothing.
					String popStack = stack.peek();
					String data = xpp.getText();
					if (moduleInfo != null) {
						// Two tag names map to each of these fields: dateCode or Version, and
						// xmlFile or DetailFileName.
						if (popStack.equals("dateCode") || popStack.equals("Version")) {
							moduleInfo.setVersion(data);
						} else if (popStack.equals("xmlFile") || popStack.equals("DetailFileName")) {
							moduleInfo.setDetailFileName(data);
						} else if (popStack.equals("StorageRelativePath")) {
							moduleInfo.setStorageRelativePath(data);
						} else if (popStack.equals("ExecutableFileName")) {
							moduleInfo.setExecutableFileName(data);
						} else if (popStack.equals("ExecutableFileNameFor64")) {
							moduleInfo.setExecutableFileNameFor64(data);
						}
					}

					break;
				case XmlPullParser.END_TAG:
					// Peeked rather than popped, so the single pop below runs for every end tag
					// and keeps the stack balanced.
					String endTag = stack.peek();
					if (endTag.equals("gameObject") || endTag.equals("module")) {
						if (moduleInfo != null) {
							// An entry survives only if it has both a version and a detail file
							// name.
							if (moduleInfo.getDetailFileName() == null || moduleInfo.getVersion() == null) {
								modules.remove(moduleInfo.getName());
							} else if (!isContainedPath(moduleInfo.getDetailFileName()) || !isContainedPath(moduleInfo.getStorageRelativePath())) {
								modules.remove(moduleInfo.getName());
							} else {
								// Derives the storage path by stripping the last extension, e.g.
								// 01.xml gives 01. A name with no dot, or only a leading one such
								// as .xml where pos is 0, cannot be derived, so the entry is
								// dropped.
								if (moduleInfo.getStorageRelativePath() == null) {
									String xmlName = moduleInfo.getDetailFileName();
									int pos = xmlName.lastIndexOf('.');
									if (pos > 0) {
										moduleInfo.setStorageRelativePath(xmlName.substring(0, pos));
									} else {
										modules.remove(moduleInfo.getName());
									}
								}
							}
						}
						// Cleared so that text after the module's end tag is not applied to it.
						moduleInfo = null;
					}
					stack.pop();
					break;
				}

				eventType = xpp.next(); // advance to next event
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Null counts as contained because the storage path is optional. The method splits on either
	 * slash and counts depth: a/../b goes 1, 0, 1 and passes, while a/../../b reaches -1 at the
	 * second .. and fails. Empty and . segments leave the depth unchanged.
	 */
	private static boolean isContainedPath(String path) {
		if (path == null) {
			return true;
		}
		if (new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\")) {
			return false;
		}
		int depth = 0;
		for (String part : path.split("[/\\\\]")) {
			if (part.equals("..")) {
				if (--depth < 0) {
					return false;
				}
			} else if (!part.isEmpty() && !part.equals(".")) {
				depth++;
			}
		}
		return true;
	}

	/**
	 * Writes each module as a &lt;module moduleName="..."&gt; element with its
	 * Version, DetailFileName, StorageRelativePath and, when set,
	 * ExecutableFileName and ExecutableFileNameFor64.
	 */
	public static void saveModules(File xmlFile, Map<String, ModuleInfo> modules) {
		// Opening the stream truncates any existing file, so a failure partway through leaves a
		// partial list; errors are only printed.
		FileOutputStream out = null;
		try {
			XmlSerializer xml = Xml.newSerializer();
			out = new FileOutputStream(xmlFile);
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);

			// Entries are written in the map's iteration order. Version, DetailFileName and
			// StorageRelativePath are written for every entry, and every entry kept by
			// parseModules has all three set.
			for (ModuleInfo m : modules.values()) {
				xml.startTag(null, "module");
				xml.attribute("", "moduleName", m.getName());

				xml.startTag(null, "Version");
				xml.text(m.getVersion());
				xml.endTag(null, "Version");

				xml.startTag(null, "DetailFileName");
				xml.text(m.getDetailFileName());
				xml.endTag(null, "DetailFileName");

				xml.startTag(null, "StorageRelativePath");
				xml.text(m.getStorageRelativePath());
				xml.endTag(null, "StorageRelativePath");

				if (m.getExecutableFileName() != null) {
					xml.startTag(null, "ExecutableFileName");
					xml.text(m.getExecutableFileName());
					xml.endTag(null, "ExecutableFileName");
				}

				if (m.getExecutableFileNameFor64() != null) {
					xml.startTag(null, "ExecutableFileNameFor64");
					xml.text(m.getExecutableFileNameFor64());
					xml.endTag(null, "ExecutableFileNameFor64");
				}

				xml.endTag(null, "module");
			}
			xml.endDocument();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
