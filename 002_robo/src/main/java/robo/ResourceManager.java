/*
 * Central access point for the application's resources: it works out the install and per-user
 * directories, reads the preferences file, loads the UI label bundles and the language-definition
 * (RLD) bundles, finds license files, and loads images, fonts and skins. It also parses map text
 * into TileMap objects. The constructor runs setup in a fixed order: it recomputes the paths from
 * APP_DIR, creates or refreshes the per-user workspace, reads preferences, picks the locale, then
 * builds the label and RLD caches; any exception there ends the process. In web mode lookups go to
 * class-path resources inside the jar instead of the file system. Maps built for display need a
 * skin installed first, because loadMap takes tile animations and the background from the current
 * skin.
 */
package robo;

import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import robo.gui.Animation;
import robo.gui.Skin;
import robo.util.FileUtil;
import robo.util.ImageUtils;
import robo.util.ListStrings;
import robo.util.StringUtil;
import robo.util.WebUtil;
import robo.util.collection.ArraysUtil;
import robo.util.collection.IterableEnumeration;
import robo.util.logic.Logic;
import robo.world.TileMap;

/**
 * One instance is built per run. APP_DIR, supportedLocales and fontCache are static, so every
 * instance shares them and each constructor call overwrites APP_DIR and supportedLocales.
 */
public class ResourceManager {
	/**
	 * Passed to ImageUtils when missing rotated tile images are generated during skin
	 * installation; setGc can replace it.
	 */
	private GraphicsConfiguration gc;
	
	public static String[] DESKTOP_VERSION_URLS = { "http://product.example/version/info.php",
		"http://lerning.example/go/dektop/version"
	};
	public static String[] DESKTOP_LOGIN_URLS = { "http://www.learning.example/go/desktop/login" };
	public static String[] DESKTOP_LOGOUT_URLS = { "http://www.learning.example/go/desktop/logout" };
	public static String[] DESKTOP_ALIVE_URLS = { "http://www.learning.example/go/desktop/alive" };
	public static String[] RMA_HOME_URLS = { "http://www.learning.example" };
	public static String[] RMA_REGISTER_URLS = { "http://learning.example/go/registration/register" };
	public static String[] RMA_PROFILE_URLS = { "http://www.learning.example/go/profile/overview" };

	/**
	 * Static and reassigned by the constructor. The instance field initializers below run before
	 * the constructor body and still see the previous value, which is why the constructor assigns
	 * every derived path again.
	 */
	public static String APP_DIR = "";
	public String RESOURCE_BUNDLE_PATH = APP_DIR + "misc/";
	private String GFX_PATH = APP_DIR + "gfx/";
	private String GFX_APP_PATH = APP_DIR + "gfx/app/";
	private String SKIN_PATH = APP_DIR + "gfx/skins";
	private String snapshotPath = APP_DIR + "snapshots/";
	private String mapPath = APP_DIR + "maps/";
	private String scriptPath = APP_DIR + "scripts/";
	/**
	 * The constructor may redirect this to the per-user copy, and setPreference and
	 * savePreferences write to whatever path it holds at that time.
	 */
	private String preferencesFile = RESOURCE_BUNDLE_PATH + "Preferences.properties";
	/**
	 * Relative path that getUserLicenseFile resolves against the user directory and
	 * getComputerLicenseFile resolves against APP_DIR.
	 */
	private String licenseFile = "lic/license.txt";
	private License license;
	
	public String PLUGINS_PATH = APP_DIR + "plugins/";
	public String PLUGINS_RESOURCES_PATH = APP_DIR + "pluginResources/";
	/**
	 * Set only when neither web nor local is active; otherwise it stays null, and File(null,
	 * child) then treats the license path as relative to the working directory.
	 */
	private File roboMindUserDir;
	/**
	 * True means preferences, bundles, images, maps and the skin are read from class-path
	 * resources in the jar.
	 */
	private boolean web;
	/**
	 * True keeps APP_DIR empty, so all paths are relative to the working directory, and skips the
	 * per-user workspace.
	 */
	private boolean local;

	/*
	 * Manage resources (icons, images, logos, localized labels, scripting language...)
	 * and load user preferences
	 */

	public static final String PREFERENCES_COMMENT = "# User preferences and global settings \n# ------------------------------------ \n"
			+ "# " + ApplicationInfo.VERSION_LONG + "\n# http://www.product.example\n# Last modified :";

	/**
	 * Matches on the name suffix alone and is case-sensitive: "a.PNG" is rejected, and callers
	 * strip the last four characters assuming a dot and a three-letter extension.
	 */
	public static FilenameFilter imageFilenameFilter = new java.io.FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith("png") || name.endsWith("jpg") || name.endsWith("gif");
		}
	};

	/** Locales for which a labels bundle is available */
	public static Locale[] supportedLocales;
	/**
	 * Locale chosen for the UI; setCurrentLocale also makes it the JVM default.
	 */
	private Locale currentLocale;
	/**
	 * Labels for currentLocale; getLabel falls back to defaultLabelsBundle when a key is missing
	 * here.
	 */
	private ResourceBundle labelsBundle;
	/**
	 * English labels taken from labelCache under key "en"; null if no English bundle was found.
	 */
	private ResourceBundle defaultLabelsBundle;
	/**
	 * Active language definition used by getCommandName; setRLD and guessRLD replace it.
	 */
	private ResourceBundle RLDBundle; 
	/**
	 * English language definition used as the fallback for any missing command key.
	 */
	private ResourceBundle defaultRLDBundle;
	private Properties preferences;
	/**
	 * Fallback skin when a chosen skin folder has no readable skin.properties, and the folder that
	 * later image fallbacks read from.
	 */
	private File defaultSkinFolder = new File(SKIN_PATH, "dessertSkin");
	private Skin skin;
	/** Base chars for rotated tile images in order of rotation in positive direction. */
	private char[] rotBaseChars = { 'B', 'F', 'J' };

	/**
	 * Application images keyed by file name without its four-character extension; those from the
	 * 32 subfolder get a "32." prefix.
	 */
	private HashMap<String, Image> appImages;

	/**
	 * Static and concurrent, so every instance shares fonts once loaded; entries are stored
	 * already derived to size 100.
	 */
	private static Map<String, Font> fontCache = new ConcurrentHashMap<String, Font>();
	/** Cached RLDs per language. */
	private Map<String, ResourceBundle> rldCache;
	/**
	 * Label bundles keyed by the two-letter language code taken from each bundle's file name.
	 */
	private Map<String, ResourceBundle> labelCache;
	/**
	 * Language forced through the "language" entry of logic; when set, getRLDLocale returns it
	 * instead of reading preferences.
	 */
	private String overrideLang;
	/**
	 * Cached result of getMacAddressString; stays null until a non-empty hardware address is
	 * found.
	 */
	private String macAddress;

	/**
	 * Reads "web" and "local" from logic and unboxes them, so both entries must be present or a
	 * NullPointerException is thrown before any setup runs.
	 */
	public ResourceManager(GraphicsConfiguration gc, Logic logic) {
		this.gc = gc;
		this.web = (Boolean) logic.get("web");
		this.local = (Boolean) logic.get("local");
	    // Optional language override; null means the language comes from preferences or the system
	    // locale.
	    final String lang = (String) logic.get("language", null);

		try {
	        // The application directory gets a trailing separator so the concatenations below form
	        // paths such as "<dir>/misc/".
	        APP_DIR = local ? "" : getApplicationDir().getPath() + File.separator;
		} catch (URISyntaxException e) {
			APP_DIR = "";
		}
	    
		// Recomputed because the field initializers ran with the APP_DIR that existed before this
		// constructor changed it.
		RESOURCE_BUNDLE_PATH = APP_DIR + "misc/";
		GFX_PATH = APP_DIR + "gfx/";
		GFX_APP_PATH = APP_DIR + "gfx/app/";
		SKIN_PATH = APP_DIR + "gfx/skins";
		snapshotPath = APP_DIR + "snapshots/";
		mapPath = APP_DIR + "maps/";
		scriptPath = APP_DIR + "scripts/";
		preferencesFile = RESOURCE_BUNDLE_PATH + "Preferences.properties";
		licenseFile = "lic/license.txt";
		PLUGINS_PATH = APP_DIR + "plugins/";
		PLUGINS_RESOURCES_PATH = APP_DIR + "pluginResources/";

		// The per-user workspace exists only in desktop mode. It is created or refreshed here
		// before preferences are read, so that the user copy of the preferences can be picked up
		// below.
		if (!web && !local) { //For local usage, skip this block!
			roboMindUserDir = new File(FileUtil.getMyDocumentsDir(), "My RoboMind");
	
			// First run: the workspace folder is created and filled with the shipped maps, scripts
			// and preferences. Each copy has its own try block, so one failing copy does not stop
			// the others.
			if (!roboMindUserDir.exists()) {
				if (roboMindUserDir.mkdir()) {
					System.out.println("Creating workspace for new user...");
					try {
						File mapDir = new File(roboMindUserDir, "maps");
						if (mapDir.mkdir()) {
							System.out.println(mapDir);
							// Copies the shipped maps from mapPath into the new maps folder; this
							// runs only when that folder was just created.
							FileUtil.copyFiles("map", new File(mapPath), mapDir);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						File scriptDir = new File(roboMindUserDir, "scripts");
						if (scriptDir.mkdir()) {
							System.out.println(scriptDir);
							FileUtil.copyFiles("robo", new File(scriptPath), scriptDir);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						File miscDir = new File(roboMindUserDir, "misc");
						if (miscDir.mkdir()) {
							System.out.println(miscDir);
							// The user copy keeps the shipped file's name, so later lookups can
							// find it by the same name under misc.
							File newPrefFile = new File(miscDir, new File(preferencesFile).getName());
							FileUtil.copyFile(new File(preferencesFile), newPrefFile);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					File snapDir = new File(roboMindUserDir, "snapshots");
					FileUtil.ensureDir(snapDir);
					System.out.println(snapDir);
					File licDir = new File(roboMindUserDir, "lic");
					FileUtil.ensureDir(licDir);
					System.out.println(licDir);
				}
			} else {
				// Check for updated script directory versions
				try {
					File mapDir = new File(roboMindUserDir, "maps");
					FileUtil.ensureDir(mapDir);
					FileUtil.copyFiles("map", new File(mapPath), mapDir);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					File scriptDir = new File(roboMindUserDir, "scripts");
					FileUtil.ensureDir(scriptDir);
					FileUtil.copyFiles("robo", new File(scriptPath), scriptDir);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				File licDir = new File(roboMindUserDir, "lic");
				FileUtil.ensureDir(licDir);
				//create default snapshot folder if it does not exist
				File snapDir = new File(roboMindUserDir, "snapshots");
				FileUtil.ensureDir(snapDir);
				// Snapshots go to the workspace folder from now on; in the first-run branch
				// snapshotPath keeps the install path until the preference lookup further down.
				snapshotPath = snapDir.getAbsolutePath();
				//create default preferences file in standard 'misc' folder
				File miscDir = new File(roboMindUserDir, "misc");
				FileUtil.ensureDir(miscDir);
				File newPrefFile = new File(miscDir, new File(preferencesFile).getName());
				// Preferences are copied only when no user copy exists, so the user's own settings
				// are not replaced.
				if (!newPrefFile.exists()) {
					try {
						FileUtil.copyFile(new File(preferencesFile), newPrefFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// After either branch, preferences are read from and written to the user copy whenever
			// it exists.
			File newPrefFile = new File(new File(roboMindUserDir, "misc"), new File(preferencesFile).getName());
			if (newPrefFile.exists()) {
				preferencesFile = newPrefFile.getAbsolutePath();
			}
		}

		try {
			// Load preferences
			preferences = new Properties();
			// Web mode reads the preferences bundled in the jar; otherwise it reads
			// preferencesFile. Both use the platform default charset through InputStreamReader.
			java.io.Reader in = new BufferedReader(new InputStreamReader((web ? this.getClass().getResourceAsStream("/misc/Preferences.properties") : new FileInputStream(preferencesFile))));
			preferences.load(in);
			in.close();

			// Load default labels
			supportedLocales = getSupportedLocales();
			// Remembered for getRLDLocale, which must report the forced language rather than the
			// preference.
			overrideLang = lang;
			
			// Precedence: the override, then the "Language" preference, then the JVM default
			// language if a label bundle exists for it, else "en". Example: with no override,
			// Language=auto and a de_DE system locale, "de" is chosen only if a German labels
			// bundle is listed.
			String prefLang = lang;
			if (prefLang == null) {
				prefLang = getPreference("Language");
				if (prefLang == null || prefLang.isEmpty() || prefLang.equals("auto")) {
					Locale simpleDefaultLang = new Locale(Locale.getDefault().getLanguage());
					prefLang = ArraysUtil.contains(supportedLocales, simpleDefaultLang) ? simpleDefaultLang.getLanguage() : "en";
				}
			} 
			// The caches are still null at this point, so setCurrentLocale only records the locale
			// and sets the JVM default; labelsBundle is loaded explicitly just below.
			setCurrentLocale(new Locale(prefLang));

			if (web) {
				labelsBundle = new PropertyResourceBundle(this.getClass().getResourceAsStream("/misc/LabelsBundle_" + currentLocale + ".properties"));
			} else {
				labelsBundle = new PropertyResourceBundle(new FileReader(RESOURCE_BUNDLE_PATH + "LabelsBundle_" + currentLocale + ".properties"));
			}

			// Needs labelsBundle. A missing key throws MissingResourceException, which reaches the
			// catch below and ends the process.
			initOpenDialogLabels();

			// A bare two-letter code is expanded to a file name: "nl" becomes "RLD_default_nl". A
			// missing RoboLanguageDefinition preference leaves RLD null, and the length call then
			// fails into the fatal-error handler.
			String RLD = lang != null ? lang : preferences.getProperty("RoboLanguageDefinition");
			if (RLD.length() == 2) {
				RLD = "RLD_default_" + RLD;
			}

			// Builds the RLD and label caches after the initial bundles, so later locale or
			// language switches take bundles from memory instead of reading files again.
			createRldCache();
			createLabelCache();
			
			//add language suffix to scriptPath
			scriptPath = scriptPath + (lang != null ? lang : "en");

			if (web) {
				// The English definition is loaded again here and replaces the one createRldCache
				// stored, so defaultRLDBundle is set even when the cache has no "en" entry.
				RLDBundle = new PropertyResourceBundle(this.getClass().getResourceAsStream("/misc/" + RLD + ".properties"));
				defaultRLDBundle = new PropertyResourceBundle(this.getClass().getResourceAsStream("/misc/RLD_default_en.properties"));
			} else {
				RLDBundle = new PropertyResourceBundle(new FileReader(RESOURCE_BUNDLE_PATH + RLD + ".properties"));
				defaultRLDBundle = new PropertyResourceBundle(new FileReader(RESOURCE_BUNDLE_PATH + "RLD_default_en.properties"));
			}

			if (!web && !local) { //Not in local mode
				// Each Default*Dir preference is expanded for ${VAR} references. It is used as a
				// subfolder of the workspace when that exists, otherwise as given. Example:
				// DefaultMapDir "maps" becomes "<workspace>/maps" when that folder exists. A
				// forced language keeps the language-specific scriptPath.
				if (roboMindUserDir.exists()) { //If folder "My RoboMind" exists in "My Documents".
					File relUsrDir;
					relUsrDir = new File(roboMindUserDir, expandFilePath(getPreference("DefaultSnapshotDir")));
					snapshotPath = relUsrDir.exists() ? relUsrDir.getAbsolutePath() : expandFilePath(getPreference("DefaultSnapshotDir"));
					relUsrDir = new File(roboMindUserDir, expandFilePath(getPreference("DefaultMapDir")));
					mapPath = relUsrDir.exists() ? relUsrDir.getAbsolutePath() : expandFilePath(getPreference("DefaultMapDir"));
					relUsrDir = new File(roboMindUserDir, expandFilePath(getPreference("DefaultScriptDir")));
					scriptPath = lang != null ? scriptPath : (relUsrDir.exists() ? relUsrDir.getAbsolutePath() : expandFilePath(getPreference("DefaultScriptDir")));
				}
			}
			// An explicit "mapPath" entry in logic overrides every map directory chosen above.
			mapPath = (String) logic.get("mapPath", mapPath);
		}

		catch (Exception e) {
			e.printStackTrace();
			JTextArea msg = new JTextArea(10, 50);
			msg.setFont(new Font("Courier", Font.PLAIN, 12));
			msg.setEditable(false);
			msg.append("Error loading preferences and resource bundles!\n");
			msg.append("==============================================\n");
			msg.append("Check whether the following files exist\n");
			msg.append("(absolute filepaths or relative to\n");
			msg.append("the application folder):\n\n");
			msg.append("preferencesFile     : " + preferencesFile + "\n");
			msg.append("RESOURCE_BUNDLE_PATH : " + RESOURCE_BUNDLE_PATH + "LabelsBundle" + "\n\n");
			msg.append("Also the script-definition 'RoboLanguageDefinition'\n");
			msg.append("in the preferences file may not exist.\n\n");
			msg.append("Dirs\n");
			msg.append("----------------------------------------------\n");
			msg.append("APP_DIR " + APP_DIR + "\n");
			msg.append("Support\n");
			msg.append("----------------------------------------------\n");
			msg.append("For help look on : http://www.product.example\n");
			msg.append("Or e-mail        : info@product.example\n");
			msg.append("including this entire message\n");
			msg.append("\nException\n");
			msg.append("----------------------------------------------\n");
			msg.append(e.getMessage() + "\n");
			for (StackTraceElement ee : e.getStackTrace()) {
				msg.append(ee.toString());
				msg.append("\n");
			}
			if (logic.is("headless"))
				System.err.println(msg);
			else
				JOptionPane.showMessageDialog(null, new JScrollPane(msg), "Fatal error", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		// Starts empty; loadApplicationImages must run before getApplicationImage or getImageIcon
		// return anything.
		appImages = new HashMap<String, Image>();
	}

	/**
	 * Pushes localized texts into Swing's UIManager defaults so option panes and file choosers
	 * created afterwards use them. It is not called again on a locale switch, so those dialogs
	 * keep the texts set at startup.
	 */
	private void initOpenDialogLabels() {
		UIManager.put("OptionPane.yesButtonText", labelsBundle.getString("common.Yes"));
		UIManager.put("OptionPane.noButtonText", labelsBundle.getString("common.No"));
		UIManager.put("OptionPane.cancelButtonText", labelsBundle.getString("common.Cancel"));
		UIManager.put("OptionPane.okButtonText", labelsBundle.getString("common.OK"));

		UIManager.put("FileChooser.lookInLabelText", labelsBundle.getString("filechooser.LookInLabelText"));
		UIManager.put("FileChooser.fileNameLabelText", labelsBundle.getString("filechooser.FileNameLabelText"));
		UIManager.put("FileChooser.filesOfTypeLabelText", labelsBundle.getString("filechooser.FilesOfTypeLabelText"));
		UIManager.put("FileChooser.upFolderToolTipText", labelsBundle.getString("filechooser.UpFolderToolTipText"));
		UIManager.put("FileChooser.homeFolderToolTipText", labelsBundle.getString("filechooser.HomeFolderToolTipText"));
		UIManager.put("FileChooser.newFolderToolTipText", labelsBundle.getString("filechooser.NewFolderToolTipText"));
		UIManager.put("FileChooser.listViewButtonToolTipText", labelsBundle.getString("filechooser.ListViewButtonToolTipText"));
		UIManager.put("FileChooser.detailsViewButtonToolTipText", labelsBundle.getString("filechooser.DetailsViewButtonToolTipText"));
		UIManager.put("FileChooser.saveButtonText", labelsBundle.getString("filechooser.SaveButtonText"));
		UIManager.put("FileChooser.saveButtonToolTipText", labelsBundle.getString("filechooser.SaveButtonToolTipText"));
		UIManager.put("FileChooser.cancelButtonText", labelsBundle.getString("filechooser.CancelButtonText"));
		UIManager.put("FileChooser.cancelButtonToolTipText", labelsBundle.getString("filechooser.CancelButtonToolTipText"));
		UIManager.put("FileChooser.openButtonText", labelsBundle.getString("filechooser.OpenButtonText"));
		UIManager.put("FileChooser.openButtonToolTipText", labelsBundle.getString("filechooser.OpenButtonToolTipText"));
		UIManager.put("FileChooser.updateButtonText", labelsBundle.getString("filechooser.UpdateButtonText"));
		UIManager.put("FileChooser.updateButtonToolTipText", labelsBundle.getString("filechooser.UpdateButtonToolTipText"));
		UIManager.put("FileChooser.helpButtonText", labelsBundle.getString("filechooser.HelpButtonText"));
		UIManager.put("FileChooser.helpButtonToolTipText", labelsBundle.getString("filechooser.HelpButtonToolTipText"));
	}

	public String readFile(File path) throws IOException {
		// Decodes with the platform default charset; the web flag is passed on so FileUtil can
		// read from the jar instead of the disk.
		return FileUtil.readFile(path, Charset.defaultCharset().name(), web);
	}

	public boolean existsFileInJar(File file) {
		// Class.getResource resolves names without a leading slash relative to this class's
		// package. Backslashes become slashes and a leading slash is added, so "maps\\a.map" is
		// looked up as "/maps/a.map" from the class-path root.
		String name = file.getPath().replaceAll("\\\\", "/");
		if (!name.startsWith("/"))
			name = "/" + name;
		System.out.println("name = " + name);
		return this.getClass().getResource(name) != null;
	}

	public File[] getExportTemplates() {
		return FileUtil.listFiles("export/templates", ".*", web);
	}

	public boolean hasExportTemplates() {
		File[] files = FileUtil.listFiles("export/templates", ".*", web);
		// False both when the listing returns null and when it is empty.
		return !(files == null || files.length == 0);
	}

	public static File[] getToolDirs() {
		return FileUtil.listLocalFiles("tools", ".*");
	}

	/**
	 * Used to initialize Path env variable
	 */
	public static String[] getToolEnvPaths() {
		// Produces one "Path=<canonical dir>" entry per tool folder. If a canonical path cannot be
		// resolved, that slot stays null, but the index still advances so entries stay aligned
		// with toolDirs.
		File[] toolDirs = getToolDirs();
		String[] paths = new String[toolDirs.length];
		int i = 0;
		for (File tool : toolDirs) {
			try {
				paths[i] = "Path=" + tool.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        i++;
		}
		return paths;
	}

	public static String getToolPathExtension() {
		// Joins the canonical paths with the platform path separator, ';' on Windows and ':'
		// elsewhere. A folder whose path cannot be resolved contributes an empty string.
		File[] toolDirs = getToolDirs();
		return ListStrings.toString(new ListStrings.Transformer<File>() {
			public String transform(File file) {
				try {
					return file.getCanonicalPath();
				} catch (IOException e) {
					return "";
				}
			}
		}, toolDirs, "", "", File.pathSeparator);
	}
	
	public License setLicense(String encoded) {
		// The license is cached, so later getLicense calls return it without touching the disk; it
		// is not written anywhere.
		this.license = new License(encoded, true);
		return this.license;
	}
	
	public File saveLicense(String encoded, File target) throws IOException {
		// Writes only the encoded text; the cached license is left unchanged.
		FileUtil.writeFile(target, encoded);
		return target;
	}
	
	/** Provides the preferred File in which a License can be stored
	 * Should be always in the user License directory */
	public File getUserLicenseFile() {
		return new File(roboMindUserDir, licenseFile);
	} 
	
	/** Provides the preferred File in which a License can be stored
	 * Should be always in the root License directory */
	public File getComputerLicenseFile() {
		return new File(APP_DIR, licenseFile);
	} 
	
	public License getLicense() {
		// Lookup order: the cached license, none in web mode, then the user license folder, then
		// the install folder. A user license is returned only if valid, while one from the install
		// folder is returned without a validity check.
		if (this.license != null)
			return this.license;
		if (web)
			return null;
		File licFile;
		licFile = findLicenseFile(getUserLicenseFile());
		if (licFile != null && licFile.exists()) {
			this.license = new License(licFile);
			if (this.license.isValid()) return this.license;
		}
 		
		licFile = findLicenseFile(getComputerLicenseFile());
		if (licFile != null && licFile.exists()) { 
			this.license = new License(licFile);
			return this.license;
		}

		return null;
	}
	
	private File findLicenseFile(File dir) {
		// A path that is not a directory, including one that does not exist yet, is replaced by
		// its parent. Given "<user>/lic/license.txt", the folder "<user>/lic" is searched.
		if (!dir.isDirectory())
			dir = dir.getParentFile();
		File[] possibleLics = new File[0];
		try {
			possibleLics = dir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					String name = pathname.getName();
					// Accepts any entry whose name starts with "lic" in any case; when several
					// match, the first in File.listFiles order is used, and that order is
					// unspecified.
					return name.toLowerCase().startsWith("lic");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// listFiles returns null for a missing folder; that case and a failure inside the try both
		// end in null.
		return possibleLics != null && possibleLics.length > 0 ? possibleLics[0] : null;
	}
	
	public String getLicenseInfo() {
		// Notice in HTML for Dutch, German or Spanish UIs, chosen by the language code alone; any
		// other language gets the English text.
		if (currentLocale.getLanguage().equals("nl"))
		      return "Gratis licentie alleen voor THUISGEBRUIK.<br>Voor meer informatie ga naar de <a href=\"http://www.store.example/shop\">RoboMind Store</a>.";
		if (currentLocale.getLanguage().equals("de"))
		      return "Diese Lizenz ist für den PERSÖNLICHEN GEBRAUCH.<br>Weitere Informationen sehe <a href=\"http://www.store.example/shop\">RoboMind Store</a>.";
		if (currentLocale.getLanguage().equals("es"))
		      return "Esta edición es para USO PERSONAL EN CASA exclusivamente.<br>Para mas información visite la <a href=\"http://www.store.example/shop\">RoboMind Store</a>.";
		return "Free license for PERSONAL/HOME USE only.<br>For more information go to the <a href=\"http://www.store.example/shop\">RoboMind Store</a>.";
	}
	
	public String getMacAddressString() {
		// Computed once; later calls return the cached string, which is "0" after an exception.
		if (macAddress != null)
			return macAddress;
		try {
			String maxMacAddress = null;
			double maxEntropy = 0;
			for (NetworkInterface network : IterableEnumeration.make(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = network.getHardwareAddress();
	            if (mac != null) {
		            StringBuilder sb = new StringBuilder();
		            for (int i = 0; i < mac.length; i++) {
		                // Each byte becomes two uppercase hex digits, separated by '-'. Formatter
		                // treats negative bytes as unsigned 8-bit values, so 0xA1 gives "A1"
		                // rather than a sign.
		                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));		
		            }
		            if (mac.length > 0) {
			            String tmpMac = sb.toString();
			            double entropy = StringUtil.shannonEntropy(tmpMac);
			            // Picks the address string whose characters have the highest Shannon
			            // entropy. The comparison is strict, so among equal scores the first
			            // interface wins, and a repetitive string such as "02-02-02-02-02-02"
			            // loses to a varied one.
			            if (entropy > maxEntropy) {
			            	maxEntropy = entropy;
			            	maxMacAddress = tmpMac;
			            }
		            }
	            }
	        }
			// Stays null when no interface reports an address, so the next call scans again.
			macAddress = maxMacAddress;
         } catch (Exception ignore) {
        	 macAddress = "0";
         }
		return macAddress;
	}

	public GraphicsConfiguration getGc() {
		return gc;
	}

	public void setGc(GraphicsConfiguration gc) {
		this.gc = gc;
	}

	public Locale getCurrentLocale() {
		return currentLocale;
	}

	public void setCurrentLocale(Locale currentLocale) {
		// The locale is stored first so later label lookups and getHelpURL use it; once the caches
		// exist, the label bundle is swapped from memory.
		this.currentLocale = currentLocale;
		//Labels are taken from the cache instead of being reloaded.
		if (rldCache != null) {
			// A language with no cached bundle leaves labelsBundle null; getLabel then falls back
			// to the English bundle for every key.
			labelsBundle = labelCache.get(currentLocale.getLanguage());
		}
		// Changes the JVM-wide default locale, which also affects getDisplayLanguage in
		// getSupportedLanguages and any other default-locale formatting.
		Locale.setDefault(currentLocale);
	}

	/**
	 * Returns the roboMindUserDir, the directory where the application stores
	 * all personal data.
	 * 
	 * @return the roboMindUserDir
	 */
	public File getRoboMindUserDir() {
		return roboMindUserDir;
	}

	/**
	 * Returns the jar file (or class folder) this class was loaded from.
	 * 
	 * @return
	 */
	public static File getRoboMindJarFile() throws URISyntaxException {
		// The code-source location is converted through a URI, so escaped characters such as %20
		// in the path become real characters in the File.
		return new File(ResourceManager.class.getProtectionDomain().getCodeSource().getLocation().toURI());
	}
	
	/**
	 * Returns the RoboMind-app directory which should contain a folder gfx (as sibling to the misc dir): APP_DIR -> [misc,gfx]
	 * @return
	 * @throws URISyntaxException 
	 */
	public File getApplicationDir() throws URISyntaxException { 
		// When classes are loaded from a folder, the system loader finds "." and that folder is
		// used; otherwise the resource is null and the folder containing the jar is used.
		URL resource = ClassLoader.getSystemClassLoader().getResource(".");
		return resource == null ? getRoboMindJarFile().getParentFile() : new File(resource.toURI());
	}

	/**
	 * Returns the directory in which scripts are stored.
	 * 
	 * @return
	 */
	public File getScriptsDir() {
		return new File(scriptPath);
	}

	/**
	 * Returns the directory in which maps are stored.
	 * 
	 * @return
	 */
	public File getMapsDir() {
		return new File(mapPath);
	}

	/**
	 * Returns the Locale of the loaded RoboLanguageDefinition
	 * 
	 * @return
	 */
	public Locale getRLDLocale() {
		// A forced language wins over the preference, even after setRLD or guessRLD picked another
		// definition.
		if (overrideLang != null)
			return new Locale(overrideLang);
		String rld = getPreference("RoboLanguageDefinition");
		// Assumes the preference ends with the two-letter code, e.g. "RLD_default_nl" gives "nl";
		// a missing preference throws a NullPointerException.
		String lang = rld.substring(rld.length() - 2); // Last two characters
													   // are the language
		return new Locale(lang);
	}

	/**
	 * Returns the File representing the loaded RoboLanguageDefinition
	 * 
	 * @return
	 */
	public File getRLDFile() {
		String rld = getPreference("RoboLanguageDefinition");
		// The File holds only the name plus ".properties" and is not resolved against
		// RESOURCE_BUNDLE_PATH.
		return new File(rld + ".properties");
	}

	/**
	 * Returns the locales for which a labels bundle exists.
	 * 
	 * @return
	 */
	public Locale[] getSupportedLocales() {
		// The pattern's dots are regex wildcards, so they also match other characters, not just a
		// literal dot.
		File[] bundles = FileUtil.listFiles(RESOURCE_BUNDLE_PATH, "LabelsBundle.*?.properties", web);
		Locale[] locales = new Locale[bundles.length];
		for (int i = 0; i < bundles.length; i++) {
			String filename = bundles[i].getName();
			// The language is the two characters just before ".properties" (11 characters):
			// "LabelsBundle_de.properties" gives "de". A region-suffixed name such as
			// "..._pt_BR.properties" would give "BR".
			String lang = filename.substring(filename.length() - 13, filename.length() - 11);
			locales[i] = new Locale(lang);
		}
		return locales;
	}

	/**
	 * Returns the display names of the supported locales.
	 * 
	 * @return
	 */
	public String[] getSupportedLanguages() {
		// Relies on the static supportedLocales set by the constructor. Names are shown in the JVM
		// default locale, which setCurrentLocale keeps equal to the UI locale.
		String[] languages = new String[supportedLocales.length];
		for (int i = 0; i < supportedLocales.length; i++) {
			languages[i] = supportedLocales[i].getDisplayLanguage();
		}
		return languages;
	}

	/**
	 * Returns all rld files.
	 * 
	 * @return
	 */
	@Deprecated
	public File[] getSupportedRLDFiles() {
		return FileUtil.listFiles(RESOURCE_BUNDLE_PATH, "RLD.*?.properties", web);
	}

	public void createRldCache() {
		// A TreeMap keeps languages sorted by code. guessRLD iterates in that order and lets later
		// languages win ties, so the order affects which language is guessed.
		rldCache = null;
		rldCache = new TreeMap<String, ResourceBundle>();
		if (web) {
			try {
				// In web mode the definitions are found by scanning the jar's entries, since a
				// directory listing is not possible inside a jar.
				for (String bundle : jarEntries("misc/RLD.*?.properties")) {
					String lang = bundle.substring(bundle.length() - 13, bundle.length() - 11);
					PropertyResourceBundle RLDBundle = new PropertyResourceBundle(this.getClass().getResourceAsStream("/" + bundle));
					rldCache.put(lang, RLDBundle);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File[] files = new File(RESOURCE_BUNDLE_PATH).listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					String name = pathname.getName();
					return name.startsWith("RLD") && name.endsWith(".properties");
				}
			});
	
			for (File file : files) {
				String bundle = file.getName(); 
				// Same two-character extraction as getSupportedLocales:
				// "RLD_default_nl.properties" gives "nl". Two files ending in the same code
				// overwrite each other in the map.
				String lang = bundle.substring(bundle.length() - 13, bundle.length() - 11);
				try {
					PropertyResourceBundle RLDBundle = new PropertyResourceBundle(new FileReader(file)); 
					rldCache.put(lang, RLDBundle);
				} catch (IOException e) {
					// An unreadable file is skipped, so its language is simply missing from the
					// cache.
					e.printStackTrace();
				}
			}
		}
		// Null when no English definition was found; the constructor reloads it from file
		// afterwards anyway.
		defaultRLDBundle = rldCache.get("en");
	}
	
	public void createLabelCache() {
		// Same scheme as createRldCache, but for label bundles; setCurrentLocale takes its labels
		// from this map.
		labelCache = null;
		labelCache = new TreeMap<String, ResourceBundle>();
		if (web) {
			try {
				for (String bundle : jarEntries("misc/LabelsBundle.*?.properties")) {
					String lang = bundle.substring(bundle.length() - 13, bundle.length() - 11);
					PropertyResourceBundle resourceBundle = new PropertyResourceBundle(this.getClass().getResourceAsStream("/" + bundle));
					labelCache.put(lang, resourceBundle);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File[] files = new File(RESOURCE_BUNDLE_PATH).listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					String name = pathname.getName();
					return name.startsWith("LabelsBundle") && name.endsWith(".properties");
				}
			});
	
			for (File file : files) {
				String bundle = file.getName(); 
				String lang = bundle.substring(bundle.length() - 13, bundle.length() - 11);
				try {
					PropertyResourceBundle resourceBundle = new PropertyResourceBundle(new FileReader(file)); 
					labelCache.put(lang, resourceBundle);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		defaultLabelsBundle = labelCache.get("en");
	}

	/**
	 * Selects the cached RLD for the given language.
	 * 
	 * @param lang
	 */
	public void setRLD(String lang) {
		// An unknown language sets RLDBundle to null; getCommandName then answers every key from
		// the English definition.
		RLDBundle = rldCache.get(lang);
	}
	
	public ResourceBundle getRLD() {
		return RLDBundle;
	}

	public ResourceBundle getRLD(String lang) {
		return rldCache.get(lang);
	}
	
	/***
	 * @return All languages for which an RLD has been cached.
	 */
	public Set<String> getSupportedRLDLanguages() {
		// This is a live view of the current map. createRldCache replaces the map, so a set
		// obtained earlier keeps the old languages.
		return rldCache.keySet();
	}
	
	/***
	 * @return All locales for which an RLD has been cached.
	 */
	public Locale[] getSupportedRLDLocales() {
		Set<String> set = getSupportedRLDLanguages();
		Locale[] locales = new Locale[set.size()];
		int i = 0;
		for (String s : set) {
			locales[i] = new Locale(s);
			i++;
		}
		return locales;
	}
	
	public String guessRLD(String source) {
		// Considers every cached language in sorted order.
		return guessRLD(source, rldCache.keySet().toArray(new String[rldCache.keySet().size()]));
	}
	
	public String guessRLD(String source, String[] languagesToConsider) {
		// Side effect: the winning language's bundle becomes the active RLDBundle. When nothing
		// matches, "en" is returned but RLDBundle is left as it was.
		String guess = "en"; //Fallback language
		
		//Find maximum hit from all rlds cached
		int keywordCountMax = 0; //The best result is kept and a new iteration has to be at least as high to be selected. 
		for (String lang : languagesToConsider) {
			int keywordCount = 0;
			ResourceBundle rldb = rldCache.get(lang);
			
			for (String key : rldb.keySet()) {
				// Each keyword is inserted into the pattern unquoted, so regex metacharacters in a
				// keyword act as regex syntax. The lookarounds forbid a letter, mark or underscore
				// next to a match, so a keyword inside a longer word is not counted.
				Matcher m = Pattern.compile("(?i)(?<![\\p{L}\\p{M}_])" + rldb.getString(key) + "(?![\\p{L}\\p{M}_])", Pattern.MULTILINE).matcher(source);
				while(m.find())
					keywordCount += m.end()-m.start();
			}
			
			// A score of zero never wins. Because of >=, a tie goes to the later language in
			// languagesToConsider.
			if (keywordCount > 0 && keywordCount >= keywordCountMax) {
				keywordCountMax = keywordCount;
				guess = lang;
				RLDBundle = rldb;
			}
		}

		return guess;
	}

	public String getHelpURL() {
		String lang = getCurrentLocale().getLanguage();
		// Web mode points to a remote page per language; otherwise the local "help_<lang>/toc.htm"
		// under the misc folder is turned into a file URL.
		return web ? "http://product.example/" + lang + "/docOverview.htm" : WebUtil.toUrl(new File(RESOURCE_BUNDLE_PATH + "help_" + lang + "/toc.htm"));
	}

	
	public String getMapEditorURL() {
		return WebUtil.toUrl(new File(APP_DIR + "mapeditor/index.html"));
	}

	public String getFacebookLikeURL(){
		return "http://www.facebook.com/ExamplePage";
	}

	
	public String getNagURL() {
		String lang = getCurrentLocale().getLanguage();
		// The license parameter is added only when a license is already cached and valid; this
		// method does not call getLicense itself.
		String lic = license != null && license.isValid() ? "&lic=" + license.getEncoded() : "";
		return "http://product.example/nag/message.php?lang=" + lang + lic;
	}
	
	/**
	 * Returns the text for the label with given key. If the key cannot be
	 * found, the key is searched in the default labels file file.
	 * 
	 * @param key
	 * @return The label text.
	 */
	public String getLabel(String key) {
		// Falls back to the English bundle both when the key is missing, which throws
		// MissingResourceException, and when labelsBundle is null. A key missing from English too
		// propagates that exception.
		try {
			return labelsBundle.getString(key);
		} catch (Exception e) {
			return defaultLabelsBundle.getString(key); // Default LabelsBundle
		}
	}
	
	
	/**
	 * Returns the formatted text for the label with given key. If the key cannot
	 * be found, the key is searched in the default labels file file.
	 * 
	 * @param key
	 * @param args pairs of literal text to replace and its replacement
	 * @return The formatted label text.
	 */
	public String getLabelFormatted(String key, String... args) {
		String result = getLabel(key);
		// args are read as literal/replacement pairs in order, so an odd count throws
		// ArrayIndexOutOfBoundsException. Example: ("x", "{n}", "3") replaces every "{n}" in label
		// x with "3"; later pairs see the text changed by earlier ones.
		for (int i = 0; i < args.length; i+=2) {
			Pattern p = Pattern.compile(args[i], Pattern.LITERAL|Pattern.MULTILINE);
			Matcher m = p.matcher(result);
			// quoteReplacement keeps '$' and '\' in the replacement text literal instead of
			// treating them as group references.
			result = m.replaceAll(Matcher.quoteReplacement(args[i+1]));
		}
		return result;
	}

	/**
	 * Returns the normalized name of the command that is represented by the
	 * given id by loading the loaded RoboLanguageDefinitions file.
	 * 
	 * @param key
	 * @return Command difinition stored in the RoboLanguageDefinitions file
	 */
	public String getCommandName(String key) {
		try {
			// Falls back to the English definition when the key is missing or no RLD is active; a
			// key absent from both throws.
			return RLDBundle.getString(key);
		} catch (Exception e) {
			return defaultRLDBundle.getString(key); // Default RLD
		}
	}

	/**
	 * Returns the normalized name of the command that is represented by the
	 * given id by loading the given RoboLanguageDefinitions file.
	 * 
	 * @param key
	 * @return Command difinition stored in the RoboLanguageDefinitions file
	 */
	public String getCommandName(String key, String lang) {
		try {
			// An uncached language makes getRLD return null; the resulting exception is caught and
			// the English definition answers instead.
			return getRLD(lang).getString(key);
		} catch (Exception e) {
			return defaultRLDBundle.getString(key); // Default RLD
		}
	}
	/**
	 * Returns the value for the given preferences key
	 * 
	 * @param key
	 * @return The preferences value for the given key
	 */
	public String getPreference(String key) {
		// Returns null for a key missing from the preferences file.
		return preferences.getProperty(key);
	}

	/**
	 * Returns the value for the given preferences key
	 * 
	 * @param key
	 * @return The preferences value for the given key
	 */
	public boolean getBooleanPreference(String key) {
		// Only "true", in any case, gives true; a missing key or any other text gives false.
		return Boolean.parseBoolean(preferences.getProperty(key));
	}
	/**
	 * Returns the value for the given preferences key
	 * 
	 * @param key
	 * @return The preferences value for the given key
	 */
	public int getIntPreference(String key) {
		// A missing key or non-numeric text throws NumberFormatException.
		return Integer.parseInt(preferences.getProperty(key));
	}

	/**
	 * Sets the value for the given preferences key and stores it in the
	 * preferences file.
	 * 
	 * @param key
	 * @param value
	 * @throws IOException
	 */
	public void setPreference(String key, String value) throws IOException {
		// The whole preferences file is rewritten on each call with PREFERENCES_COMMENT as header;
		// Properties.store also adds a timestamp comment line.
		preferences.setProperty(key, value);
		FileOutputStream out = new FileOutputStream(preferencesFile);
		preferences.store(out, PREFERENCES_COMMENT);
		out.close();
	}

	/**
	 * Sets given map of preferences and stores it in the preferences file.
	 * 
	 * @param properties
	 * @throws IOException
	 */
	public void savePreferences(HashMap<String, String> properties) throws IOException {
		// All entries are applied first and the file is written once, instead of once per key as
		// with setPreference.
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			preferences.setProperty(entry.getKey(), entry.getValue());
		}
		FileOutputStream out = new FileOutputStream(preferencesFile);
		preferences.store(out, PREFERENCES_COMMENT);
		out.close();
	}

	/**
	 * Returns a filepath based on the original filepath, where environment
	 * variables between ${} are expanded.
	 * 
	 * @param filepath
	 * @return
	 */
	public static String expandFilePath(String filepath) {
		// Matches ${NAME} with word characters, '-' and '.' in the name, e.g. "${HOME}/maps".
		Pattern pattern = Pattern.compile("\\$\\{([\\w\\d_\\-\\.]+)\\}");
		Matcher m = pattern.matcher(filepath);
		String expanded = filepath;
		while (m.find()) {
			String envar = System.getenv(m.group(1));
			if (envar != null) {
				// After a replacement the matcher restarts on the new string, because the offsets
				// in the old matcher no longer fit. Example: with HOME=/home/u, "${HOME}/maps"
				// becomes "/home/u/maps". Unknown variables are left as written.
				expanded = expanded.substring(0, m.start()) + envar + expanded.substring(m.end());
				m = pattern.matcher(expanded);
			}
		}
		return expanded;
	}

	/**
	 * Returns the current skin. For skin manipulation, consult the skin.
	 * 
	 * @return
	 */
	public Skin getSkin() {
		return skin;
	}

	public Image loadImage(String filename) {
		Image img;
		// Web mode maps a disk-style path to a class-path resource: the APP_DIR prefix is removed,
		// backslashes become slashes, and a leading slash is added. Missing or unreadable
		// resources give null.
		if (web) {
			if (filename.startsWith(APP_DIR))
				filename = filename.substring(APP_DIR.length());
			filename = "/" + filename.replaceAll("\\\\", "/");
			try {
				URL resource = ResourceManager.class.getResource(filename);
				if (resource == null)
					return null;
				img = ImageIO.read(resource);
				return img.getWidth(null) < 0 ? null : img;
			} catch (IOException e) {
				return null;
			}
		} else {
			// ImageIcon loads the image before returning; a failed load reports width -1, which is
			// turned into null so callers can test for absence.
			img = new ImageIcon(filename).getImage();
			return img.getWidth(null) < 0 ? null : img;
		}
	}
	
	private Image loadImage(String skinFolder, String baseSkinFolder, String filename) {
		// Tries the skin's own folder first, then the base skin folder; null if neither has the
		// file.
		Image img = loadImage(skinFolder + filename);
		if (img == null)
			img = loadImage(baseSkinFolder + filename);
		return img;
	}

	public Font getFont(String name) {
		Font font;
		// Cached fonts are returned directly; the key is the file name relative to the misc
		// folder.
		if ((fontCache != null) && ((font = fontCache.get(name)) != null)) return font;

		String fName = RESOURCE_BUNDLE_PATH + name;
		Font loadedFont;
		try {
			FileInputStream fis = new FileInputStream(fName);
			loadedFont = Font.createFont(Font.TRUETYPE_FONT, fis);
			// The font is stored already scaled to 100 points, so callers get that size from both
			// the cache and a fresh load.
			fontCache.put(name, loadedFont = loadedFont.deriveFont(100f));
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err.println(fName + " not loaded.  Using serif font.");
			// On failure a 12-point serif font is returned but not cached, so the file is tried
			// again on the next call.
			loadedFont = new Font("serif", Font.PLAIN, 12);
		}

		return loadedFont;
	}

	/**
	 * Loads all the application images
	 */
	public void loadApplicationImages() {
		if (web) {
			try {
				// Entries whose path contains "32/" are stored with a "32." prefix. Example:
				// "gfx/app/32/open.png" becomes key "32.open", and "gfx/app/open.png" becomes
				// "open".
				for (String imname : jarEntries("gfx/app/.*?((png)|(jpg)|(gif))")) {
					String name = new File(imname).getName();
					if (imname.contains("32/")) {
						appImages.put("32." + name.substring(0, name.length() - 4), ImageIO.read(ResourceManager.class.getResource("/" + imname)));
					} else {
						appImages.put(name.substring(0, name.length() - 4), ImageIO.read(ResourceManager.class.getResource("/" + imname)));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			File appIconDir = new File(GFX_APP_PATH);
			File[] images = appIconDir.listFiles(imageFilenameFilter);
			for (File img : images) {
				String name = img.getName();
				// Keys drop the last four characters, so "save.png" is stored as "save".
				appImages.put(name.substring(0, name.length() - 4), loadImage(img.getPath()));
			}
			appIconDir = new File(appIconDir, "32");
			images = appIconDir.listFiles(imageFilenameFilter);
			for (File img : images) {
				String name = img.getName();
				appImages.put("32." + name.substring(0, name.length() - 4), loadImage(img.getPath()));
			}
		}
	}
	
	public static ArrayList<String> jarEntries(String filter) throws IOException {
		// Opens the code-source location as a zip stream, so this only finds entries when the
		// class was loaded from a jar; with no code source the list is empty.
		CodeSource src = ResourceManager.class.getProtectionDomain().getCodeSource();
		ArrayList<String> list = new ArrayList<>();
		if( src != null ) {
			URL jar = src.getLocation();
		    ZipInputStream zip = new ZipInputStream( jar.openStream());
			ZipEntry ze;
			
			while( ( ze = zip.getNextEntry() ) != null ) {
				String entryName = ze.getName();
				// String.matches needs the whole entry name to match. Example:
				// "misc/RLD.*?.properties" matches "misc/RLD_default_nl.properties".
				if (entryName.matches(filter)) {
					list.add(entryName);
				}
			}
			zip.close();
		}
		return list;
	}
	/**
	 * Returns the application image with given (unique) name
	 * @param name
	 * @return
	 */
	public Image getApplicationImage(String name) {
		// Null for a name that was never loaded, including everything before loadApplicationImages
		// runs.
		return appImages.get(name);
	}
	
	@Deprecated
	public Image getSplashImage() {
		// An Arabic UI gets its own splash image; every other language uses the default one.
		if (currentLocale.getLanguage().equals("ar"))
			return loadImage(GFX_APP_PATH + "RoboMindArabic.jpg");
		 else 
			return loadImage(GFX_APP_PATH + "RoboMind.jpg");
	}

	/**
	 * Returns the application image with given (unique) name as an ImageIcon
	 * @param name
	 * @return
	 */
	public ImageIcon getImageIcon(String name) {
		return new ImageIcon(appImages.get(name));
	}
	
	public File saveSnapShot(BufferedImage bi) {
		// The millisecond timestamp in the name keeps files from overwriting each other.
		String name = "Robo-snapshot-" + System.currentTimeMillis()
				+ ".jpg";
		File file;
		try {
			file = new File(snapshotPath, name);
			saveSnapShot(bi, file);
		} catch (Exception ex) {
			// If saving to snapshotPath fails, it tries again under the working directory. A
			// second failure is ignored, so the returned File may not exist.
			file = new File(name);
			try {
				saveSnapShot(bi, file);
			} catch (IOException e) {
				// DO nothing
			}
		}
		return file;
	}

	public void saveSnapShot(BufferedImage bi, File file) throws IOException {
		ImageIO.write(bi, "jpg", file);
	}
	
	public TileMap loadMapFromMapPath(String filename) throws IOException {
		// Web mode looks under the class-path root "/maps"; otherwise under the current maps
		// directory.
		File file = web ? new File("/maps", filename) : new File(getMapsDir(), filename);
		return loadMap(file);
	}
	
	public TileMap loadMap(File file) throws IOException {
		// In web mode, absolute-looking paths are read as class-path resources after the APP_DIR
		// prefix is removed and backslashes become slashes.
		if (web && (file.toString().startsWith("/") || file.toString().startsWith("\\"))) {
			String filename = file.getPath();
			if (filename.startsWith(APP_DIR))
				filename = filename.substring(APP_DIR.length());
			filename = filename.replaceAll("\\\\", "/");
			return loadMap(new InputStreamReader(ResourceManager.class.getResourceAsStream(filename)));
		}
		else {
			// A relative path that does not exist as given is resolved against the maps directory,
			// e.g. "a.map" becomes "<maps>/a.map".
			if (!file.exists())
				file = new File(getMapsDir(), file.getPath());
			return loadMap(new FileReader(file));
		}
	}

	/**
	 * Loads a map from a given string.
	 * 
	 * @param map 
	 * @return
	 * @throws IOException
	 */
	public TileMap loadMap(String map) throws IOException {
		return loadMap(new StringReader(map));
	}
	
	/**
	 * Loads a map from a given resource reader.
	 * 
	 * @param reader
	 * @return
	 * @throws IOException
	 */
	public TileMap loadMap(Reader reader) throws IOException {
		// If no skin is installed, a placeholder skin becomes the current skin and tiles get an
		// empty Animation, or null for spaces. This lets the map structure be built without any
		// images.
		Skin dummySkin = new Skin(null, null, null, null, null, 0L, 0);
		if (skin == null) {
			skin = dummySkin;
		}
		Animation dummyAnimation = new Animation(); //empty representation
		ArrayList<String> lines = new ArrayList<>();
		BufferedReader bufferedReader = new BufferedReader(reader); 
		while (true) {
			String line = bufferedReader.readLine();
			if (line == null) break;
			// Lines starting with '#' are dropped before any block is searched, so comments never
			// count as rows or block entries.
			if (!line.startsWith("#")) {
				lines.add(line);
			}
		}

		// Load map file size
		bufferedReader.close();

		// Grid rows are every remaining line after the "map:" line, blank ones included, so other
		// blocks must come before it. With no "map:" line the whole content is taken as the grid.
		int mapOffset = 0;
		while (mapOffset < lines.size() && !lines.get(mapOffset).startsWith("map:"))
			mapOffset += 1;
		if (mapOffset < lines.size())
			mapOffset += 1;
		int width = 0;		
		// Width is the longest row and height the number of rows. Example: rows of lengths 8, 10
		// and 9 give width 10 and height 3.
		for (int i = mapOffset; i < lines.size(); i++) {
			width = Math.max(width, lines.get(i).length());
		}
		int height = lines.size() - mapOffset;

		final int MAX_TILE_SIZE = 5; //IS ASSUMED TO BE MAXIMUM TILE SIZE
		ArrayList<TileMap.ExtraTile> tempTiles = new ArrayList<>();
		String tilesString = findMapDefBlock("extra:", lines);
		if (tilesString != null) {
			Pattern p = Pattern.compile("(\\w+)[@](\\d+),(\\d+)\\s*");
			Matcher m = p.matcher(tilesString);
			// Each entry "name@x,y" reserves MAX_TILE_SIZE extra cells beyond its position so
			// multi-cell tiles fit. Example: "tree@10,3" makes width at least 15 and height at
			// least 8.
			while (m.find()) {
				String name = m.group(1);
				int x = Integer.parseInt(m.group(2));
				int y = Integer.parseInt(m.group(3));
				tempTiles.add(new TileMap.ExtraTile(x, y, name));
				width = Math.max(width, x + MAX_TILE_SIZE);
				height = Math.max(height, y + MAX_TILE_SIZE);
				
			}
		}
		
		// Indexed [x][y], column first. Cells beyond a short row's length stay '\0' and get no
		// tile, because the loop below stops at each row's length.
		char[][] imgKeys = new char[width][height];
		TileMap newMap = new TileMap(width, height, imgKeys);

		for (int y = 0; y < lines.size() - mapOffset; y++) {
			String line = lines.get(mapOffset + y);
			for (int x = 0; x < line.length(); x++) {
				char c = line.charAt(x);
				imgKeys[x][y] = c;
				// '*' places a beacon and '@' places the robot start with a tile under it. Every
				// other character, space included, becomes an obstacle-level tile whose animation
				// the skin looks up by that character.
				if (c == '*') {
					newMap.addBeacon(x, y);
				} else if (c == '@') {
					newMap.addUnderTile(x, y, skin == dummySkin ? dummyAnimation : skin.getAnimation(c));
					newMap.setRobotStartPosition(x, y);
				} else {
					newMap.addObstacleTile(x, y, skin == dummySkin ? (c == ' ' ? null : dummyAnimation) : skin.getAnimation(c));
				}
			}		
		}
		
		String paintString = findMapDefBlock("paint:", lines);
		if (paintString != null) {
			// Entries look like "(w,-,3,4)": color w or b, stroke type '.', '-' or '|', then x and
			// y.
			Pattern p = Pattern.compile("\\(([wb]),([\\.\\-\\|]),(\\d+),(\\d+)\\)\\s*");
			Matcher m = p.matcher(paintString);
			while (m.find()) {
				char color = m.group(1).charAt(0);
				char type = m.group(2).charAt(0);
				int x = Integer.parseInt(m.group(3));
				int y = Integer.parseInt(m.group(4));
				newMap.updateStroke(x, y, type, color);
			}
		}
		
		// Receives null when the map has no "script:" block.
		newMap.setInitialScript(findMapDefBlock("script:", lines));
		
		// Extra tiles are placed after the grid so their under, obstacle and over layers go on top
		// of the base tiles of the same cells.
		for (TileMap.ExtraTile tempTile : tempTiles) {
			newMap.addExtraTile(tempTile);
			insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 0);
			insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 1);
			insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 2);
		}

		newMap.setBackground(skin.getImage("background"));

		// Create and fill restorepoint to enable 'restore tiles' function
		newMap.createRestorePoint();

		return newMap;
	}
	
	/**
	 * Loads a map from a given TileKey array, extra tiles and strokes.
	 * 
	 * @param mapTiles
	 * @param extraTiles
	 * @param strokes
	 * @return
	 */
	public TileMap loadMap(char[][] mapTiles, Iterable<TileMap.ExtraTile> extraTiles, Iterable<TileMap.Stroke> strokes) {
		// Same tile rules as the text parser, but the grid arrives as an array indexed [x][y];
		// height is the longest column and at least 1.
		Skin dummySkin = new Skin(null, null, null, null, null, 0L, 0);
		if (skin == null) {
			skin = dummySkin;
		}
		Animation dummyAnimation = new Animation(); //empty representation

		// Load map file size
		int height = 1;
		int width = mapTiles.length;
		for (int i = 0; i < width; i++) {
			height = Math.max(mapTiles[i].length, height);
		}
		// Extra tile coordinates only widen the bounds up to the tile's own position.
		for (TileMap.ExtraTile extraTile : extraTiles) {
			width = Math.max(width, extraTile.getX());
			height = Math.max(height, extraTile.getY());
		}
		
		TileMap newMap = new TileMap(width, height, mapTiles);

		for (int x = 0; x < mapTiles.length; x++) {
			for (int y = 0; y < mapTiles[x].length; y++) {
				char c = mapTiles[x][y];
				if (c == '*') {
					newMap.addBeacon(x, y);
				} else if (c == '@') {
					newMap.addUnderTile(x, y, skin == dummySkin ? dummyAnimation : skin.getAnimation(c));
					newMap.setRobotStartPosition(x, y);
				} else {
					newMap.addObstacleTile(x, y, skin == dummySkin ? (c == ' ' ? null : dummyAnimation) : skin.getAnimation(c));
				}
			}		
		}
		
		for (TileMap.Stroke stroke : strokes) {
			newMap.updateStroke(stroke);
		}
		
		
		for (TileMap.ExtraTile tempTile : extraTiles) {
			newMap.addExtraTile(tempTile);
			insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 0);
			insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 1);
			insertExtraTile(dummySkin, dummyAnimation, newMap, tempTile, 2);
		}

		newMap.setBackground(skin.getImage("background"));

		// Create and fill restorepoint to enable 'restore tiles' function
		newMap.createRestorePoint();

		return newMap;
	}

	/**
	 * @param dummySkin
	 * @param dummyAnimation
	 * @param newMap
	 * @param tempTile
	 * @param level
	 */
	private void insertExtraTile(Skin dummySkin, Animation dummyAnimation, TileMap newMap, TileMap.ExtraTile tempTile, int level) {
		// Looks up the skin key for the tile name plus the layer digit: "tree" at level 1 asks for
		// "tree1". Level 0 goes under, 1 on the obstacle layer and 2 over the cell.
		final Pattern dxdy = Pattern.compile("(\\d)(\\d)");
		String key = skin.findKey(tempTile.getName() + level);
		if (key != null) {
			Animation animation = skin == dummySkin ? (tempTile.getName().trim().isEmpty() ? null : dummyAnimation) : skin.getAnimation(key);
			int x = tempTile.getX();
			int y = tempTile.getY();
			switch (level) {
			case 0:
				newMap.addUnderTile(x, y, animation);
				break;
			case 1:
				newMap.addObstacleTile(x, y, animation);
				break;
			case 2:
				newMap.addOverTile(x, y, animation);
				break;
			}
			Matcher m = dxdy.matcher(key);
			// Every pair of adjacent digits in the key marks an extra blocked cell at that offset.
			// Example: a key containing "_00_10" blocks (x, y) and (x+1, y). Each offset is a
			// single digit, 0 to 9.
			while (m.find()) {
				int dx = Integer.parseInt(m.group(1));
				int dy = Integer.parseInt(m.group(2));
				newMap.setObstacle(x + dx, y + dy);
			}
		}
		
	}
	
	
	protected String findMapDefBlock(String blockName, ArrayList<String> lines) {
		// Returns the lines after the header up to the first blank line, or to the end, joined
		// with '\n'. Example: ["extra:", "a@1,2", "b@3,4", "", ...] gives "a@1,2\nb@3,4". Null if
		// no line starts with blockName; empty if the header is followed by a blank line.
		int from = -1;
		int to = -1;
		for (int i = 0, n = lines.size(); i < n; i++) {
			String line = lines.get(i);
			if (line.startsWith(blockName))
				from = i + 1;
			// from is always at least 1 once set, so "from > 0" means the header has been seen.
			if (from > 0 && line.trim().isEmpty()) { 
				to = i;
				break;
			}
		}
		if (from < 0)
			return null;
		if (to < 0)
			to = lines.size();
		return ListStrings.toString(lines.subList(from, to), "", "", "\n");
	}

	/**
	 * Returns the contents of the folder skins are loaded from.
	 * 
	 * @return
	 */
	public File[] getAvailableSkinFolders() {
		// Lists every entry, files included, and returns null if the skins folder does not exist.
		return new File(SKIN_PATH).listFiles();
	}
	
	/**
	 * Load web version
	 * @throws IOException 
	 * 
	 */
	public void installSkinWeb() throws IOException {
		// Web mode always installs the jar's bundled dessertSkin; the skin folder and base folder
		// are null because nothing is read from disk.
		Properties props = new Properties();
		try {
			props.load(this.getClass().getResourceAsStream("/gfx/skins/dessertSkin/skin.properties"));
		}
		catch (IOException e) {
			throw new IOException("Skin cannot be loaded from jar.", e);
		}
		skin = new Skin(null, null, 
				props.getProperty("Name"), 
				props.getProperty("Description"), 
				props.getProperty("Creator"),
				Long.parseLong(props.getProperty("FileFormat")), 
				Integer.parseInt(props.getProperty("GridSize")),
				props.getProperty("LookAndFeel"));
		int size = skin.getGridSize();
		String skinFolderPrefix = "gfx/skins/dessertSkin/";
		
		// Load all tileImages
		for (char tile = 'A'; tile <= 'Z'; tile++) {
			String tileString = "" + tile;
			String filename = skinFolderPrefix + "tile-" + tileString + ".png"; 	
			Image img = loadImage(filename);
			if (img != null) {
				skin.put(tileString, new Animation(img, 100L, true, true, true));
			} else {
				// Change rotation if appropriate
				char rbc = getBaseRotationChar(tile);
				if (rbc != 0) {
					Image baseImg = skin.getImage(rbc);
					img = ImageUtils.getRotatedImage(gc, baseImg, (tile - rbc) * 0.5 * Math.PI);
					skin.put(tileString, img);
				}
			}
		}
		
		// Find all extra tiles based on names
		for (String file : jarEntries("gfx/skins/dessertSkin/extra-.*")) {
			String name = new File(file).getName();
			// Drops the six-character "extra-" prefix and the four-character extension:
			// "extra-tree1.png" gives "tree1".
			name = name.substring(6, name.length() - 4);
			Image img = loadImage(file);
			if (img != null) {
				skin.put(name, new Animation(img, 100L, true, true, true));
			}
		}

		// Load the special tiles
		String baseSkinFolderPrefix = null;
		Image img = loadImage(skinFolderPrefix, "", "tile-@.png");
		skin.put("@", new Animation(img, size, size, 100L, true, true, true));

		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "bg.png", "background");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotBody.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotShadow.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotHead.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotGripperOpen.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotGripperClosed.png");

		img = loadImage(skinFolderPrefix,baseSkinFolderPrefix, "paintWhite.png");
		Animation paintWhite = new Animation(img, size, size, 100L, false, false, false);
		skin.put("paintWhite", paintWhite);
		skin.put("paintWhiteOff", Animation.createReversed(paintWhite));
		img = loadImage(skinFolderPrefix,baseSkinFolderPrefix, "paintBlack.png");
		Animation paintBlack = new Animation(img, size, size, 100L, false, false, false);
		skin.put("paintBlack", paintBlack);
		skin.put("paintBlackOff", Animation.createReversed(paintBlack));
		img = loadImage(skinFolderPrefix,baseSkinFolderPrefix, "coinFlip.png");
		// Integer division throughout: grid size 50 gives 200/50 = 4 and 30/4 = 7; size 80 gives 2
		// and 15.
		Animation coinFlip = new Animation(img, 30 / (200/size), 30 / (200/size), 100L, false, false, false);
		coinFlip.stop();
		skin.put("coinFlip", coinFlip);
		
		skinPutImg(skin, skinFolderPrefix,baseSkinFolderPrefix, "strokeWhiteDot.png");
		skinPutImg(skin, skinFolderPrefix,baseSkinFolderPrefix, "strokeWhiteRight.png");
		skinPutImg(skin, skinFolderPrefix,baseSkinFolderPrefix, "strokeWhiteDown.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackDot.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackRight.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackDown.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "beacon.png");
	}
	
	
	/**
	 * TODO: extra extra tiles use filename-part of existing key for default.
	 * @param skinFolderName The folder, relative to SKIN_PATH, which contains all media and skin files.
	 * @throws IOException 
	 * 
	 */
	public void installSkin(String skinFolderName) throws IOException {
		// The name is resolved under SKIN_PATH, e.g. "dessertSkin" becomes
		// "<SKIN_PATH>/dessertSkin".
		installSkin(new File(SKIN_PATH, skinFolderName));
	}

	/**
	 * TODO: extra extra tiles use filename-part of existing key for default.
	 * @param skinFolder The folder which contains all media and skin files.
	 * @throws IOException 
	 * 
	 */
	public void installSkin(File skinFolder) throws IOException {
		// In web mode the folder argument is ignored and the bundled skin is installed.
		if (web) {
			installSkinWeb();
			return;
		}
		// An unreadable folder shows an error dialog and then throws, so the caller learns the
		// skin was not installed.
		if (!skinFolder.canRead()) {
			String msgString = String.format(labelsBundle.getString("gui.message.SkinNotFoundError"), skinFolder.toString());
			JLabel msg = new JLabel(msgString);
			JOptionPane.showMessageDialog(null, msg, "Info", JOptionPane.ERROR_MESSAGE);
			throw new IOException();
		}
		Properties props = new Properties();
		try {
			FileInputStream in = new FileInputStream(new File(skinFolder, "skin.properties"));
			props.load(in);
			in.close();
		}
		catch (IOException e) {
			// The default skin is rethrown instead of retried; otherwise a default skin without
			// properties would recurse forever.
			if (skinFolder.equals(defaultSkinFolder)) {
				throw e;
			}
			String msgString = String.format(labelsBundle.getString("gui.message.SkinPropertiesNotFoundWarning"), skinFolder.toString());
			JLabel msg = new JLabel(msgString);
			JOptionPane.showMessageDialog(null, msg, "Info", JOptionPane.WARNING_MESSAGE);
			installSkin(defaultSkinFolder);
			return;
		}
		// FileFormat and GridSize must be present and numeric, or parsing throws before any image
		// is loaded.
		skin = new Skin(skinFolder, 
				props.getProperty("BaseSkin") != null ? new File(SKIN_PATH, props.getProperty("BaseSkin")) : null, 
				props.getProperty("Name"), 
				props.getProperty("Description"), 
				props.getProperty("Creator"),
				Long.parseLong(props.getProperty("FileFormat")), 
				Integer.parseInt(props.getProperty("GridSize")),
				props.getProperty("LookAndFeel"));
		int size = skin.getGridSize();
		String skinFolderPrefix = skinFolder.toString() + File.separator;
		// Image fallbacks below always read from the default skin folder; the BaseSkin property is
		// only passed to the Skin object.
		String baseSkinFolderPrefix = defaultSkinFolder + File.separator;
		
		// Load all tileImages
		for (char tile = 'A'; tile <= 'Z'; tile++) {
			String tileString = "" + tile;
			Image img = loadImage(skinFolderPrefix + "tile-" + tileString + ".png");
			if (img != null) {
				skin.put(tileString, new Animation(img, 100L, true, true, true));
			} else {
				// Change rotation if appropriate
				char rbc = getBaseRotationChar(tile);
				if (rbc != 0) {
					Image baseImg = skin.getImage(rbc);
					img = ImageUtils.getRotatedImage(gc, baseImg, (tile - rbc) * 0.5 * Math.PI);
					skin.put(tileString, img);
				} else if (baseSkinFolderPrefix != null) {
					img = loadImage(baseSkinFolderPrefix + "tile-" + tileString + ".png");
					if (img != null)
						skin.put(tileString, img);
					else
						skin.put(tileString, skin.getImage('A'));
				}
			}
		}
		
		// Find all extra tiles based on names (img should begin with png filename starting with 'extra-')
		File[] extra = new File(skinFolderPrefix).listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith("extra-");
			}
		});
		for (File file : extra) {
			String name = file.getName();
			name = name.substring(6, name.length() - 4);
			Image img = loadImage(file.getPath());
			// A width that is an exact multiple of the height is treated as a strip of square
			// frames: 200x50 gives an animation, 75x50 a still image.
			boolean ani = img != null && img.getWidth(null) % img.getHeight(null) == 0; 
			if (img != null) {
				if (ani)
					skin.put(name, new Animation(img, 100L, true, true, true));
				else
					skin.put(name, img);
			} else { // Check if default has name
				// The default skin is searched for a file of the same name.
				img = loadImage(new File(defaultSkinFolder, file.getName()).getPath());
				if (img != null) {
					ani = img.getWidth(null) % img.getHeight(null) == 0;
					if (ani)
						skin.put(name, new Animation(img, 100L, true, true, true));
					else
						skin.put(name, img);
				}
			}
		}

		// Check for some special tiles that are not always available in all skins,
		// and fall back to base skin if not supplied
		Image img = loadImage(skinFolderPrefix,baseSkinFolderPrefix, "tile-@.png");
		skin.put("@", new Animation(img, size, size, 100L, true, true, true));

		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "bg.png", "background");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "clouds.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotBody.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotShadow.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotHead.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotGripperOpen.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "robotGripperClosed.png");

		img = loadImage(skinFolderPrefix,baseSkinFolderPrefix, "paintWhite.png");
		Animation paintWhite = new Animation(img, size, size, 100L, false, false, false);
		skin.put("paintWhite", paintWhite);
		skin.put("paintWhiteOff", Animation.createReversed(paintWhite));
		img = loadImage(skinFolderPrefix,baseSkinFolderPrefix, "paintBlack.png");
		Animation paintBlack = new Animation(img, size, size, 100L, false, false, false);
		skin.put("paintBlack", paintBlack);
		skin.put("paintBlackOff", Animation.createReversed(paintBlack));
		img = loadImage(skinFolderPrefix,baseSkinFolderPrefix, "coinFlip.png");
		// The width and height are computed the same way as in installSkinWeb: for grid size 50,
		// 200/50 = 4 and 30.0/4 = 7.5, cast to 7.
		Animation coinFlip = new Animation(img, (int)(30.0 / (200/size)), (int)(30.0 / (200/size)), 100L, false, false, false);
		coinFlip.stop();
		skin.put("coinFlip", coinFlip);
		
		skinPutImg(skin, skinFolderPrefix,baseSkinFolderPrefix, "strokeWhiteDot.png");
		skinPutImg(skin, skinFolderPrefix,baseSkinFolderPrefix, "strokeWhiteRight.png");
		skinPutImg(skin, skinFolderPrefix,baseSkinFolderPrefix, "strokeWhiteDown.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackDot.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackRight.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "strokeBlackDown.png");
		skinPutImg(skin,skinFolderPrefix, baseSkinFolderPrefix, "beacon.png");
	}

	private char getBaseRotationChar(char c) {
		for (char rbc : rotBaseChars) {
			int cx = c - rbc;
			if (1 <= cx && cx <= 3) {
				return rbc;
			}
		}
		return 0;
	}

	private void skinPutImg(Skin skin, String skinFolder, String baseSkinFolder, String file, String key) {
		Image img = loadImage(skinFolder + file);
		// Takes the skin's file if it loads, otherwise the fallback folder's file; if that also
		// fails, null is stored under the key.
		if (img != null)
			skin.put(key, img);
		else
			skin.put(key, loadImage(baseSkinFolder + file));
	}
	
	
	private void skinPutImg(Skin skin, String skinFolder, String baseSkinFolder, String file) {
		Image img = loadImage(skinFolder + file);
		// The key is the file name without its four-character extension: "beacon.png" is stored as
		// "beacon".
		String key = file.substring(0, file.length() - 4);
		if (img != null)
			skin.put(key, img);
		else
			skin.put(key, loadImage(baseSkinFolder + file));
	}
}
