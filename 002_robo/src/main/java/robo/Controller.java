/*
 * Builds and runs the main window of a robot-scripting environment. The constructor reads startup
 * flags, loads resources, creates the world, undo manager, script panel, actions and GUI, and then
 * starts a Swing timer. On each tick the timer's Update task advances the world and monitor (only
 * when there is a GUI) and the virtual machine. One Controller instance lives in a static field
 * and is reached through getInstance; the inner actions and helpers such as center and
 * InsertAction rely on it even while the constructor is still running. User commands are inner
 * Action classes that share the controller's fields (frame, scriptPanel, world, monitor, vm, file
 * choosers, toggle flags) and call one another, for example Execute, Step, Pause, Stop and ToStart
 * switching each other's enabled state. Startup also runs a license check that may prompt for a
 * key, sign in on a server and schedule periodic keep-alive requests.
 */
package robo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;
import javax.swing.undo.UndoManager;

import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;
import org.pushingpixels.flamingo.api.common.CommandToggleButtonGroup;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButtonPanel;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.JScrollablePanel;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbonFrame;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenu;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.ui.ribbon.JBandControlPanel;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.fonts.FontPolicy;
import org.pushingpixels.substance.api.fonts.FontSet;

import robo.gui.BasicTextPane;
import robo.gui.CustomFontPolicy;
import robo.gui.CustomFontSet;
import robo.gui.DummyMonitor;
import robo.gui.ExportFrame;
import robo.gui.HtmlPanel;
import robo.gui.IMonitor;
import robo.gui.ImageStretchPanel;
import robo.gui.InfoFrame;
import robo.gui.LanguageComboBox;
import robo.gui.Monitor;
import robo.gui.NagScreen;
import robo.gui.NotificationPopup;
import robo.gui.PluginLogFrame;
import robo.gui.RemoteControl;
import robo.gui.ReplaceFrame;
import robo.gui.RunPanel;
import robo.gui.ScriptPanel;
import robo.gui.SettingsPanel;
import robo.gui.StatusBar;
import robo.script.Program;
import robo.script.RoboCompiler5;
import robo.script.RunMessage;
import robo.script.VisualVM;
import robo.script.hook.CountingProfiler;
import robo.script.hook.ExecutionListener;
import robo.server.ExecResult;
import robo.util.BrowserLaunch;
import robo.util.ColladaBitmapExporter;
import robo.util.ColorUtil;
import robo.util.FileDrop;
import robo.util.FileUtil;
import robo.util.ListStrings;
import robo.util.WebUtil;
import robo.util.collection.ArraysUtil;
import robo.util.collection.MapUtil;
import robo.util.logic.Logic;
import robo.world.Robot;
import robo.world.TileMap;
import robo.world.World;

/**
 * Serves as the main frame's window listener, where closing is routed to exitAction, and as a
 * component listener for the frame, the monitor and the run panel; the four component callbacks
 * further down are empty.
 */
public class Controller extends WindowAdapter implements ComponentListener {

	/**
	 * Assigned as the first statement of the constructor, so getInstance already returns this
	 * object while the GUI is still being built. init creates an instance only while this is still
	 * null.
	 */
	private static Controller thisController;

	// The Resource Manager
	private ResourceManager resourceManager;
	/**
	 * The Swing timer's listener. It remembers the previous tick's time so that each tick can pass
	 * the elapsed milliseconds on to the world, monitor and VM.
	 */
	private Update task;

	// Actions
	private NewScriptAction newScriptAction;
	private OpenScriptAction openScriptAction;
	private OpenMapAction openMapAction;
	private SaveMapAsAction saveMapAsAction;
	private SettingsAction settingsAction;
	private SaveAction saveAction;
	private SaveAsAction saveAsAction;
	private TranslateAction translateAction;
	private ExportAction exportAction;
	private UploadAction uploadAction;
	private PrintAction printAction;
	private ExitAction exitAction;
	private FindAction findAction;
	private ReplaceAction replaceAction;
	private FindNextAction findNextAction;
	private ZoomInAction zoomInAction;
	private ZoomOutAction zoomOutAction;
	private ToggleGridAction toggleGridAction;
	private ToggleRadarAction toggleRadarAction;
	private ToggleStatsAction toggleStatsAction;
	private ToggleTrackRobotAction toggleTrackRobotAction;
	private ScreenDumpAction screenDumpAction;
	private WWWAction wwwAction;
	private ExecuteAction executeAction;
	private StepAction stepAction;
	private PauseAction pauseAction;
	private StopAction stopAction;
	private ToStartAction toStartAction;
	private RemoteControlAction remoteControlAction;
	private InfoAction infoAction;
	private HelpAction helpAction;
	private FacebookLikeAction facebookLikeAction;
	private MapEditorAction mapEditorAction;

	// Actions with shortcuts
	private Action[] acceleratedActions;

	// A remote control window
	private RemoteControl remoteControl;

	// The main frame
	private JFrame frame;

	// The map monitor
	private IMonitor monitor;

	// The script pane
	private ScriptPanel scriptPanel;

	// The status bar
	private StatusBar statusBar;

	// Run panel for logging messages
	private RunPanel runPanel;

	// The file choosers
	private JFileChooser scriptFileChooser;
	/**
	 * Opens .map files. Outside web mode its current directory also decides which maps the
	 * ribbon's open-map rollover lists.
	 */
	private JFileChooser mapOpenFileChooser;
	/**
	 * Used only for saving maps. SaveMapAsAction tells its two filters apart by whether the
	 * selected filter's description contains ".dae".
	 */
	private JFileChooser mapExportFileChooser;

	/**
	 * Created on the first export and reused afterwards, so later exports only bring the same
	 * window back to the front.
	 */
	private ExportFrame exportFrame;

	// The current script panel
	private ScriptPanel currentScriptPanel;

	// Open file path for Ribbon Menu
	RibbonApplicationMenuEntryPrimary openRibbonApplicationMenuEntryPrimary;
	/**
	 * Both entries are of kind ACTION_AND_POPUP_MAIN_ACTION: clicking runs the open action with
	 * its file chooser, and hovering fills the side panel with a list of files to open directly.
	 */
	RibbonApplicationMenuEntryPrimary openMapRibbonApplicationMenuEntryPrimary;

	// Monitor settings. Initialized with defaults
	private boolean showGrid = true;
	/**
	 * Exists only in menu-bar mode. The toggle actions check it for null before copying the flag
	 * into it.
	 */
	private JCheckBoxMenuItem showGridMenuItem;
	/**
	 * Built only in ribbon mode. Each group holds just one toggle button and is used to set that
	 * button's selected state from the showGrid flag.
	 */
	private CommandToggleButtonGroup showGridCommandToggleButtonGroup;
	private JCommandToggleButton showGridCommandToggleButton;
	private boolean showRadar = true;
	private JCheckBoxMenuItem showRadarMenuItem;

	private CommandToggleButtonGroup showRadarCommandToggleButtonGroup;
	private JCommandToggleButton showRadarCommandToggleButton;

	/**
	 * Stats start hidden while grid, radar and robot tracking start on. Each flag is the single
	 * source of truth: the toggle actions flip it and then copy it to the menu item, the ribbon
	 * button and the monitor.
	 */
	private boolean showStats = false;
	private JCheckBoxMenuItem showStatsMenuItem;

	private CommandToggleButtonGroup showStatsCommandToggleButtonGroup;
	private JCommandToggleButton showStatsCommandToggleButton;

	/**
	 * Also forced back to true by OpenMapAction.openMap whenever a new map is loaded.
	 */
	private boolean trackRobot = true;
	private JCheckBoxMenuItem trackRobotMenuItem;

	private CommandToggleButtonGroup trackRobotCommandToggleButtonGroup;
	private JCommandToggleButton trackRobotCommandToggleButton;

	// Application resources succesfully loaded
	private boolean APP_RESOURCES_SUCCESFULLY_LOADED = false;

	// The undo manager
	protected UndoManager undoManager;

	// The File currently loaded into the script window
	private File currentFile;

	// The world
	private World world;

	// Update interval in milliseconds
	private int updateInterval = 75;
	/**
	 * Set to true in the constructor. While it is true, ExecuteAction treats a script containing a
	 * '#map:def' marker as a map definition instead of compiling it.
	 */
	private boolean doPreprocessing;
	// The delay when starting the execution in ms
	private long executionStartDelay;

	// Scripts and maps listed in web mode
	private File[] webScripts;
	/**
	 * Filled once in createRibbon in web mode, so that the ribbon rollovers reuse these lists
	 * instead of listing directories on every hover.
	 */
	private File[] webMaps;

	// Custom font used for languages that need one
	private Font customFont;

	/**
	 * Decided by signInOnServer from the server's reply, and cleared again for licenses whose
	 * quantity is not "1". Keep-alive requests are scheduled only when it is still true.
	 */
	private boolean doKeepAliveLicense;

	/**
	 * Construction order matters: resources before the frame, the frame before setGc, fonts before
	 * the skin, the world and script panel before initActions, the actions before initGui (which
	 * places them in menus), and the VM before the timer that updates it.
	 */
	private Controller(final Logic logic) {
		thisController = this;

		// The casts unbox what logic returns, so each of these keys must hold a Boolean value.
		headless = (boolean) logic.get("headless");
		useSubstance = (boolean) logic.get("substance");
		web = (boolean) logic.get("web");
		local = (boolean) logic.get("local");
		alpha = (boolean) logic.get("alpha");
		demo = logic.is("demo");

		// Headless runs start programs and the monitor without delay; with a GUI each run starts
		// one second after it is launched.
		executionStartDelay = headless ? 0 : 1000;

		// Load the Resource Manager
		resourceManager = new ResourceManager(null, logic);
		// Makes the stock dialog buttons and texts follow the application's locale rather than the
		// JVM default locale.
		JOptionPane.setDefaultLocale(resourceManager.getCurrentLocale());
		// The ribbon is used only when Substance is on and the UseRibbon preference is set. The
		// frame class below, and later the choice between ribbon and menu bar, depend on this
		// flag.
		useRibbonMenu = useSubstance
				&& resourceManager.getBooleanPreference("UseRibbon");
		frame = useRibbonMenu ? new JRibbonFrame() : new JFrame();
		// Hands the new frame's graphics configuration to the resource manager, so the frame has
		// to exist before this call.
		resourceManager
				.setGc(frame.getGraphicsConfiguration());

		// use custom font as needed
		if (useCustomFont()) {
			// Bengali uses a TrueType file from the application directory, derived to 14 points.
			// The other custom-font languages use a named system font at 12 points. A failing load
			// is only printed and the default fonts stay in place.
			if ("bn".equals(resourceManager.getRLDLocale().getLanguage())) {
				try {
					File file = new File(
							resourceManager.getApplicationDir(),
							"Akaash.ttf");
					FileInputStream input = new FileInputStream(file);
					customFont = Font.createFont(Font.TRUETYPE_FONT, input);
					customFont = customFont.deriveFont(Font.PLAIN,
							14.0f);
					setGuiFont(customFont);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				customFont = new Font("Arial Unicode MS", Font.PLAIN,
						12);
				setGuiFont(customFont);
			}
		}

		// load the images and install the skin
		resourceManager.loadApplicationImages();

		// A skin that cannot be installed is fatal: the exception is shown in a dialog and the
		// process exits with status 1.
		try {
			resourceManager.installSkin(resourceManager
					.getPreference("Skin"));
		} catch (Exception e) {
			showError(e);
			System.exit(1);
		}

		// Stays null in server mode. In headless mode it also stays null when default.map cannot
		// be read, because only the GUI case exits on that error.
		TileMap map = null;
		if (!(logic.is("server"))) {
			// Load the default map
			try {
				map = resourceManager.loadMapFromMapPath("default.map");
			} catch (IOException e) {
				if (!headless) {
					showError(resourceManager
							.getLabel("gui.message.OpenMapError"));
					System.exit(1);
				}
			}
			// The robot starts at (3, 3) with orientation 0 and is then moved to the map's own
			// start position.
			Robot robot = new Robot(3, 3, 0);

			// Create the world
			world = new World(robot, map);
			
			world.setRobotToStartPosition();
		} else {
			// Server mode builds a world with a null map and does not call
			// setRobotToStartPosition.
			Robot robot = new Robot(3, 3, 0);

			// Create the world
			world = new World(robot, null);
		}

		// Create the undo manager
		undoManager = new UndoManager();
		// At most 1000 edits are kept for undo; once the limit is reached, the oldest edits are
		// dropped first.
		undoManager.setLimit(1000);

		// Create the script pane, do not create associated
		// menus yet, that needs to happen only when the actions
		// are available.
		scriptPanel = new ScriptPanel(true);

		// Create Actions
		initActions();

		// Create the gui: the main window, the menu, the script panel
		// and the monitor
		initGui();

		// Closes the startup splash image, if the JVM showed one, once the main window has been
		// built.
		SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null) {
			splash.close();
		}

		// install look and feel on top
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run(){
				// Runs later on the event thread, after the frame from initGui exists.
				// updateComponentTreeUI and pack then restyle and resize every component already
				// created. A null or "null" class name is skipped, and any failure is only
				// printed.
				try {
					String lookAndFeel = resourceManager.getSkin()
							.getLookAndFeel();

					// Avoid null look and feels, since it crashes the app
					if ((lookAndFeel != null)
							&& (!lookAndFeel.equals("null"))) {
						UIManager.setLookAndFeel(lookAndFeel);

						SwingUtilities.updateComponentTreeUI(frame);
						frame.pack();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Load the preferences
		updateInterval = resourceManager
				.getIntPreference("UpdateInterval");

		// Create the virtual machine
		thisController.vm = new VisualVM();
		// The first VM has no program and is stopped at once, so the timer's vm.update calls have
		// a target before any script has run.
		thisController.vm.stopExe();

		doPreprocessing = true;

		// Start the execution loop
		task = new Update();
		// Must run before the timer starts, so the first tick measures its elapsed time from now
		// rather than from zero.
		task.initTime();
		// With a GUI the timer ticks every updateInterval milliseconds (the UpdateInterval
		// preference, 75 until it is read). Headless runs tick once per second. The first tick
		// comes 50 ms after start.
		Timer timer = new Timer(headless ? 1000 : updateInterval, task);
		timer.setInitialDelay(50);
		timer.start();

		// Load last command line argument, if any
		String roboFile = (String) logic.get("lastCommandLineArgument", null);
		// Arguments that begin with '-' are options and are not opened. Any other value is opened
		// directly through openFile, without a save prompt and without a file chooser.
		if ((roboFile != null)&&(!roboFile.startsWith("-")))
			openScriptAction.openFile(new File(roboFile));

		// write the messages in the proper direction
		frame.applyComponentOrientation(ComponentOrientation
				.getOrientation(resourceManager.getCurrentLocale()));

		// Uses only the first dropped file. Names ending in "robo" cover both .robo and .irobo;
		// maps need a ".map" ending. All other files are ignored.
		FileDrop.Listener fileDropListener = new FileDrop.Listener() {
			@Override
			public void filesDropped(File[] files) {
				if ((files == null) || (files.length == 0)) {
					return;
				}
				File f = files[0];
				if (f.getName().toLowerCase().endsWith("robo")) {
					// The file is handed over through preselectedFile so that actionPerformed
					// skips its chooser. The null event is never read by either open action.
					openScriptAction.preselectedFile = f;
					openScriptAction.actionPerformed(null);
				} else if (f.getName().toLowerCase().endsWith(".map")) {
					openMapAction.preselectedFile = f;
					openMapAction.actionPerformed(null);
				}
			}
		};

		// Registers the monitor as the drop target for the listener above.
		new FileDrop(monitor, BorderFactory.createLoweredBevelBorder(), true,
				fileDropListener);

		// License & nagging
		startLicenceLogic(logic);
		// The nag screen is created only when there is a GUI.
		if (!headless) {
			new NagScreen(resourceManager.getNagURL());
		}

	}

	/**
	 * Headless mode checks no license and sends no keep-alive. Otherwise a license passed in logic
	 * replaces the stored one, an expired or missing license forces a key prompt (cancelling
	 * exits), and the license is then signed in on the server.
	 */
	private void startLicenceLogic(Logic logic) {
		if(headless) {
			doKeepAliveLicense = false;
			return;
		}
		// --- License logic --------------------------------------------------
		License lic;

		String licEnc = (String) logic.get("license", null);
		if (licEnc != null) {
			lic = resourceManager.setLicense(licEnc);
		} else {
			lic = resourceManager.getLicense();
		}

		if (lic != null) {
			// Validate the license
			if (!lic.isValid()) {
				// An expired license is reported first and a new key is then demanded.
				// askLicenseKey with enforce true exits the program on cancel, so lic is never
				// null after this block.
				showWarning(new HtmlPanel(resourceManager.getLabelFormatted(
						"license.message.expired", //
						"$OWNER$", lic.getDisplayOwner(), //
						"$RMA_HOME_URL$", ResourceManager.RMA_HOME_URLS[0])));
				lic = askLicenseKey(frame, "", false, true);
			}
		} else {
			lic = askLicenseKey(frame, "", false, true);
		}

		// Sign in to the server
		if (!"1".equals(lic.getQuantity())) {
			// Only single licenses are kept alive
			signInOnServer(lic);
			// Multi-user licenses are still signed in, but the keep-alive decision that
			// signInOnServer made is overridden here.
			doKeepAliveLicense = false;
		} else {
			signInOnServer(lic);
		}

		// --- Send a 'keep alive' message to the server: ---------------------

		if (doKeepAliveLicense) {
			final License finalLic = lic;
			// A java.util.Timer runs its task on its own thread, so the blocking web request never
			// holds up the event thread. The answer to the request is ignored.
			java.util.Timer utilTimer = new java.util.Timer();
			utilTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					WebUtil.getSingleLine(ResourceManager.DESKTOP_ALIVE_URLS[0]
							+ "?lic=" + finalLic.getEncoded() + "&machine="
							+ resourceManager.getMacAddressString());
				}
			}, 30000, 60000); // first after 30 secs, then every 60 secs
		}

		// ---------------------------------------------------------------------

		// maybe show notification

		final int daysToGo = lic.daysToExpiration();
		// Warns only when 1 to 6 days remain. Seven days or more show nothing, and so does a count
		// of 0 or less.
		if ((0 < daysToGo) && (daysToGo < 7)) {
			final License finalLic = lic;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Show expiration notification
					String msg = resourceManager.getLabelFormatted(
							"license.message.willexpire", //
							"$OWNER$", finalLic.getDisplayOwner(), //
							"$DAYS_TO_GO$", daysToGo + "", //
							"$RMA_HOME_URL$",
							ResourceManager.RMA_HOME_URLS[0]);
					// Built on the event thread. The popup combines the certificate icon, a bold
					// header and the formatted message in white text.
					NotificationPopup notificationPopup = new NotificationPopup(//
							frame, //
							resourceManager.getImageIcon("32.certificate"), //
							"<html><b>"
									+ resourceManager
											.getLabel("license.message.willexpireHeader")
									+ "</b></html>", //
							"<html><font color=\"#ffffff\">" + msg);
					notificationPopup.setVisible(true);
				}
			});
		}
	}

	/**
	 * Builds the login URL from the encoded license, the GUI language and the machine's MAC
	 * address string. A URL that fails validation, or a reply starting with FAIL, means the
	 * license is in use: the user is told, asked for a key (cancel exits), and sign-in is retried
	 * with whatever license the resource manager then holds.
	 */
	private void signInOnServer(License lic) {
		String url = ResourceManager.DESKTOP_LOGIN_URLS[0] + "?lic="
				+ lic.getEncoded() + "&lang="
				+ resourceManager.getCurrentLocale().getLanguage()
				+ "&machine=" + resourceManager.getMacAddressString();
		if (!WebUtil.isValidUrl(url)) {
			showError(new HtmlPanel(resourceManager.getLabelFormatted(
					"license.message.alreadyInUse", //
					"$OWNER$", lic.getDisplayOwner(), //
					"$RMA_HOME_URL$", ResourceManager.RMA_HOME_URLS[0])));
			askLicenseKey(frame, lic.getEncoded(), true, true);
			signInOnServer(resourceManager.getLicense());
			return;
		}
		// A null answer, and any reply that starts with neither SUCCESS nor FAIL, turn the
		// keep-alive off without telling the user.
		String response = WebUtil.getText(url);
		if (response == null) {
			// server down?
			doKeepAliveLicense = false;
		} else //
		if (response.startsWith("SUCCESS")) {
			doKeepAliveLicense = true;
		} else //
		if (response.startsWith("FAIL")) {
			showError(new HtmlPanel(resourceManager.getLabelFormatted(
					"license.message.alreadyInUse", //
					"$OWNER$", lic.getDisplayOwner(), //
					"$RMA_HOME_URL$", ResourceManager.RMA_HOME_URLS[0])));
			askLicenseKey(frame, lic.getEncoded(), true, true);
			signInOnServer(resourceManager.getLicense());
		} else {
			// Unexpected error
			doKeepAliveLicense = false;
		}
	}

	/**
	 * Asks the user for a license key.
	 * 
	 * @param parentComponent
	 * @param initLic
	 * @param invalid
	 * @param enforce
	 *            if <tt>true</tt> - enforce a valid licence, else no
	 * @return the valid {@link License} or null if none
	 */
	public License askLicenseKey(//
			Component parentComponent, String initLic, //
			boolean invalid, boolean enforce) {
		// The invalid-key note is shown only on retries. On the first prompt invalid is false and
		// the placeholder is filled with an empty string.
		String invalidMsg = invalid ? resourceManager
				.getLabel("licence.message.invalidKey") : "";
		HtmlPanel htmlPanel = new HtmlPanel(resourceManager.getLabelFormatted(
				"license.message.askKey", //
				"$RMA_REGISTER_URL$", ResourceManager.RMA_REGISTER_URLS[0],
				"$RMA_PROFILE_URL$", ResourceManager.RMA_PROFILE_URLS[0],
				"$INVALID_KEY_MESSAGE$", invalidMsg));

		// The radio pair decides where the license file is written. The user scope is preselected,
		// and the ButtonGroup keeps exactly one of the two chosen.
		JPanel radios = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 00));
		radios.add(new JLabel(resourceManager
				.getLabel("license.message.setLicenseFor")));

		File userLicenseFile = resourceManager.getUserLicenseFile();
		JRadioButton userRadio = new JRadioButton(
				resourceManager.getLabel("license.message.setForUser"), true);
		userRadio.setToolTipText(resourceManager
				.getLabelFormatted(
						"license.message.setForUserDesc", //
						"$LICENSE_DIR$", userLicenseFile.toString()));
		radios.add(userRadio);

		File computerLicenseFile = resourceManager.getComputerLicenseFile();
		JRadioButton computerRadio = new JRadioButton(
				resourceManager.getLabel("license.message.setForComputer"),
				false);
		computerRadio.setToolTipText(resourceManager.getLabelFormatted(
						"license.message.setForComputerDesc", //
						"$LICENSE_DIR$", computerLicenseFile.toString()));
		radios.add(computerRadio);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(userRadio);
		buttonGroup.add(computerRadio);

		JPanel msg = new JPanel(new BorderLayout(10, 10));
		msg.add(htmlPanel, BorderLayout.CENTER);
		msg.add(radios, BorderLayout.SOUTH);

		// The text field starts with initLic, so a rejected or in-use key is shown again for
		// editing. A null result means the dialog was cancelled or closed.
		String input = (String) JOptionPane.showInputDialog(
				parentComponent, msg, resourceManager
						.getLabel("common.License"),
				JOptionPane.QUESTION_MESSAGE, resourceManager
						.getImageIcon("32.certificate"), null, //
				initLic);

		// The return object
		License lic = null;

		// With enforce false, a cancel just returns null. With enforce true, it ends the program
		// with status 0.
		if (input == null) {
			// Key not given
			if (enforce) {
				// Nothing given so we exit
				System.exit(0);
			}
		} else {
			// Check if license is valid
			lic = new License(input, true);
			// An invalid key re-opens the dialog with the error note and the typed text. This
			// recurses until a valid key is entered or the dialog is cancelled.
			if (!lic.isValid()) {
				return askLicenseKey(parentComponent, input, true, enforce);
			} else {
				showMessage(parentComponent,
						new HtmlPanel(
								resourceManager.getLabelFormatted(
										"license.message.successfulRegistration", //
										"$OWNER$", lic.getDisplayOwner(), //
										"$RMA_HOME_URL$", ResourceManager.RMA_HOME_URLS[0], //
										"$DAYS_TO_GO$", lic.daysToExpiration() + "")));
			}

			// The valid key becomes the active license in memory before it is saved. A failed save
			// therefore only warns, and the returned license is still used for this session.
			String licEncoded = lic.getEncoded();
			resourceManager.setLicense(licEncoded);

			try {
				// Save to disk
				resourceManager.saveLicense(licEncoded, userRadio
						.isSelected() ? userLicenseFile : computerLicenseFile);
			} catch (IOException e) {
				showWarning(parentComponent, //
						new HtmlPanel(resourceManager.getLabelFormatted(
								"license.message.unableToSave", //
								"$USER_LICENSE_DIR$", userLicenseFile
										.toString())));
			}
		}
		return lic;
	}

	/**
	 * Shows the localized unexpected-error text and the exception's message, plus a titled,
	 * scrollable area holding the exception and its stack trace, one frame per line.
	 */
	private void showError(Exception e) {
		JPanel errorPanel = new JPanel(new BorderLayout(10, 10));
		errorPanel.add(new JLabel("<html><p>"
				+ resourceManager.getLabel("gui.message.UnexpectedError")
				+ "</p><p>" + e.getLocalizedMessage() + "</p></html>"),
				BorderLayout.NORTH);
		JTextArea errorArea = new JTextArea(e.toString() + "\n"
				+ ListStrings.toString(e.getStackTrace(), "", "", "\n"), 10, 40);
		// With the caret at 0, the scroll area shows the top of the trace rather than its end.
		errorArea.setCaretPosition(0);
		errorArea.setLineWrap(false);
		errorArea.setBorder(BorderFactory
				.createTitledBorder("Debug info"));
		errorPanel.add(new JScrollPane(errorArea), BorderLayout.CENTER);
		showError(errorPanel);
	}

	/**
	 * The one-argument dialog helpers use the main frame as the dialog parent.
	 */
	private void showError(Object msg) {
		showError(frame, msg);
	}

	/**
	 * Returns at once in headless mode, so error reports never block a headless run on a modal
	 * dialog.
	 */
	private void showError(Component parentComponent, Object msg) {
		if (headless) {
			return;
		}
		if (APP_RESOURCES_SUCCESFULLY_LOADED) {
			JOptionPane.showMessageDialog(parentComponent, msg, //
					resourceManager.getLabel("common.Error"), //
					JOptionPane.ERROR_MESSAGE,
					resourceManager.getImageIcon("errorDialog"));
		} else {
			JOptionPane.showMessageDialog(parentComponent, msg,
					resourceManager.getLabel("common.Error"),
					JOptionPane.ERROR_MESSAGE,
					resourceManager.getImageIcon("errorDialog"));
		}

	}

	private void showWarning(Object msg) {
		showWarning(frame, msg);
	}

	/**
	 * Headless runs skip the dialog. Otherwise a modal dialog with the warning icon and the
	 * localized Warning title is shown.
	 */
	private void showWarning(Component parentComponent, Object msg) {
		if (headless) {
			return;
		}
		JOptionPane.showMessageDialog(parentComponent, msg, //
				resourceManager.getLabel("common.Warning"), //
				JOptionPane.ERROR_MESSAGE,
				resourceManager.getImageIcon("warningDialog"));

	}

	private void showMessage(Object msg) {
		showMessage(frame, msg);
	}

	/**
	 * Headless runs skip the dialog. Otherwise a modal dialog with the information icon and the
	 * localized Message title is shown.
	 */
	private void showMessage(Component parentComponent, Object msg) {
		if (headless) {
			return;
		}
		JOptionPane.showMessageDialog(parentComponent, msg,
				resourceManager.getLabel("common.Message"),
				JOptionPane.ERROR_MESSAGE,
				resourceManager.getImageIcon("informationDialog"));

	}

	/**
	 * Registers the font with the graphics environment, turns on text antialiasing through system
	 * properties, and sets the font for each listed Swing component type. UIManager.put writes
	 * developer defaults, and these take precedence over the defaults of a look and feel installed
	 * later.
	 */
	private void setGuiFont(Font f) {
		GraphicsEnvironment genv = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		genv.registerFont(f);

		System.setProperty("awt.useSystemAAFontSettings", "lcd");
		System.setProperty("swing.aatext", "true");
		UIManager.put("InternalFrame.titleFont", f);
		UIManager.put("Frame.titleFont", f);
		UIManager.put("Frame.font", f);
		UIManager.put("MenuBar.font", f);

		UIManager.put("MenuItem.font", f);
		UIManager.put("Menu.font", f);
		UIManager.put("Menu.acceleratorFont", f);

		UIManager.put("PopupMenu.font", f);

		UIManager.put("MenuItem.acceleratorFont", f);

		UIManager.put("OptionPane.messageFont", f);
		UIManager.put("OptionPane.font", f);
		UIManager.put("OptionPane.buttonFont", f);

		UIManager.put("TextPane.font", f);
		UIManager.put("TextField.font", f);
		UIManager.put("FormattedTextField.font", f);
		UIManager.put("PasswordField.font", f);
		UIManager.put("TextArea.font", f);

		UIManager.put("RadioButton.font", f);
		UIManager.put("EditorPane.font", f);
		UIManager.put("CheckBox.font", f);
		UIManager.put("ComboBox.font", f);

		UIManager.put("CheckBoxMenuItem.acceleratorFont", f);
		UIManager.put("CheckBoxMenuItem.font", f);

		UIManager.put("RadioButtonMenuItem.acceleratorFont", f);
		UIManager.put("RadioButtonMenuItem.font", f);

		UIManager.put("Tree.font", f);

		UIManager.put("Panel.font", f);
		UIManager.put("Label.font", f);
		UIManager.put("ScrollPane.font", f);
		UIManager.put("Viewport.font", f);
		UIManager.put("TableHeader.font", f);
		UIManager.put("Table.font", f);
		UIManager.put("TabbedPane.font", f);

		UIManager.put("List.font", f);

		UIManager.put("ToolBar.font", f);
		UIManager.put("ToggleButton.font", f);
		UIManager.put("Button.font", f);

		UIManager.put("InternalFrame.titleFont", f);
		UIManager.put("ToolTip.font", f);
		UIManager.put("TitledBorder.font", f);	
		UIManager.put("Ribbon.font", f);
		

		// Substance takes its fonts from a font policy rather than from these keys. The current
		// policy is therefore wrapped: the Substance font set is copied with only the window-title
		// font replaced, and the wrapping policy is installed.
		if (useSubstance) {
			FontPolicy fontPolicy = SubstanceLookAndFeel.getFontPolicy();
			FontSet originalFontSet = fontPolicy.getFontSet("Substance", null);
			CustomFontSet fontSet = new CustomFontSet(originalFontSet);
			fontSet.setWindowTitleFont(new FontUIResource(f));

			CustomFontPolicy customFontPolicy = new CustomFontPolicy(
					fontPolicy, fontSet);
			SubstanceLookAndFeel.setFontPolicy(customFontPolicy);
		}
	}


	/**
	 * Creates the controller once. Later calls, even with other logic objects, are ignored.
	 */
	public static void init(Logic logic) {
		if (thisController == null) {
			new Controller(logic);
		}
	}

	/**
	 * Creates every action with a label key, an icon key, an optional mnemonic and an optional
	 * accelerator. The modifier is the toolkit's menu shortcut key, so every binding uses the
	 * platform's usual modifier. Must run after the script panel exists, since its editing actions
	 * get accelerators here, and before initGui.
	 */
	private void initActions() {
		// Get the control key and other keys
		int controlMask = Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask();

		// File
		newScriptAction = new NewScriptAction("action.NewScript", "new",
				null, KeyStroke.getKeyStroke(KeyEvent.VK_N, controlMask));
		openScriptAction = new OpenScriptAction("action.Open", "open",
				null, KeyStroke.getKeyStroke(KeyEvent.VK_O, controlMask));
		saveAction = new SaveAction("action.Save", "save", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_S, controlMask));
		saveAsAction = new SaveAsAction("action.SaveAs", "empty16", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_S, controlMask | InputEvent.SHIFT_MASK));
		openMapAction = new OpenMapAction("action.OpenMap", "map", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_M, controlMask));
		saveMapAsAction = new SaveMapAsAction("action.SaveAs", "map", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_M, controlMask
						| InputEvent.SHIFT_MASK));
		settingsAction = new SettingsAction("action.Settings", "settings",
				null, null);
		translateAction = new TranslateAction("action.Translate", "empty16",
				null, null);
		printAction = new PrintAction("action.Print", "document-print", null,
				null);
		exportAction = new ExportAction("action.Export", "robot", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_E, controlMask));
		exitAction = new ExitAction("action.Exit", "empty16", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_Q, controlMask));

		// Edit
		findAction = new FindAction("action.Find", "find", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_F, controlMask));
		replaceAction = new ReplaceAction("action.Replace", "replace", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_R, controlMask));
		findNextAction = new FindNextAction("action.FindNext", "findNext",
				null, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

		// View
		zoomInAction = new ZoomInAction("action.ZoomIn", "zoomIn",
				KeyEvent.VK_I, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
						controlMask));
		zoomOutAction = new ZoomOutAction("action.ZoomOut", "zoomOut",
				KeyEvent.VK_O, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
						controlMask));
		toggleGridAction = new ToggleGridAction("action.ToggleGrid", "showGrid",
				KeyEvent.VK_G, KeyStroke.getKeyStroke(KeyEvent.VK_G,
						controlMask));
		toggleRadarAction = new ToggleRadarAction("action.ToggleRadar",
				"showRadar", KeyEvent.VK_R, KeyStroke.getKeyStroke(
						KeyEvent.VK_W, controlMask));
		toggleStatsAction = new ToggleStatsAction("action.ToggleStats",
				"stats", KeyEvent.VK_J, KeyStroke.getKeyStroke(KeyEvent.VK_J,
						controlMask));
		toggleTrackRobotAction = new ToggleTrackRobotAction("action.TrackRobot",
				"trackRobot", null, KeyStroke.getKeyStroke(KeyEvent.VK_T,
						controlMask));
		screenDumpAction = new ScreenDumpAction("action.ScreenDump", "dump",
				null, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.ALT_MASK));

		// Run
		executeAction = new ExecuteAction("action.Execute", "execute",
				KeyEvent.VK_E, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		stepAction = new StepAction("action.Step", "step", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
		pauseAction = new PauseAction("action.Pause", "pause", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_P, controlMask));
		// Pause, stop and back-to-start begin disabled. ExecuteAction, StepAction and StopAction
		// enable and disable them as the VM changes state.
		pauseAction.setEnabled(false);

		stopAction = new StopAction("action.Stop", "stop", null,
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		stopAction.setEnabled(false);

		toStartAction = new ToStartAction("remoteControl.RcResetWorld",
				"toStart", null, null);
		toStartAction.setEnabled(false);

		remoteControlAction = new RemoteControlAction("action.RemoteControl",
				"remoteControl", null, KeyStroke.getKeyStroke(KeyEvent.VK_F10,
						0));

		// Help
		infoAction = new InfoAction("action.Info", "info",
				KeyEvent.VK_I, null);
		helpAction = new HelpAction("action.HelpTopics", "documentation",
				KeyEvent.VK_H, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		wwwAction = new WWWAction("action.ToWeb", "www", null, null);
		uploadAction = new UploadAction("action.UploadScript", "upload", null, null);
		facebookLikeAction = new FacebookLikeAction("action.FacebookLike", null, null, null);
		// Map Editor action
		mapEditorAction = new MapEditorAction("action.MapEditor", "mapEditor", null, null);

		// Add accelerators to actions from ScriptPanel
		scriptPanel.getCopyAction().putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_C, controlMask));
		// Cut, copy and paste get accelerators here but are left out of acceleratedActions below,
		// so the ribbon-mode key listener never fires them; undo and redo are in the list.
		scriptPanel.getPasteAction().putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_V, controlMask));
		scriptPanel.getCutAction().putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_X, controlMask));
		scriptPanel.getUndoAction().putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, controlMask));
		scriptPanel.getRedoAction().putValue(Action.ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, controlMask));

		// Create the accelerated actions array
		acceleratedActions = //
		new Action[] { //
				newScriptAction, //
				openScriptAction, //
				openMapAction, //
				saveMapAsAction, //
				settingsAction, //
				saveAction, //
				saveAsAction, //
				translateAction, //
				exitAction, //
				exportAction, //
				findAction, //
				replaceAction, //
				findNextAction, //
				zoomInAction, //
				zoomOutAction, //
				toggleGridAction, //
				toggleRadarAction, //
				toggleStatsAction, //
				toggleTrackRobotAction, //
				screenDumpAction, //
				wwwAction, //
				executeAction, stepAction, //
				pauseAction, stopAction, //
				remoteControlAction, //
				infoAction, //
				helpAction, //
				scriptPanel.getUndoAction(), scriptPanel.getRedoAction(), };
	}

	/**
	 * Initialize the gui.
	 */
	private void initGui() {

		// Builds the frame contents: the file choosers, the monitor beside the script panel, the
		// run panel below both, the status bar, and either the ribbon or a menu bar plus toolbar.
		// The frame is shown before the vertical divider is placed, because that position is
		// computed from the shown frame's height.
		frame.setTitle(resourceManager.getLabel("frame.MainTitle"));
		// 1024x768 is the size used before maximizing, and the base for the right-to-left divider
		// position below.
		frame.setSize(1024, 768);

		// Icon
		frame.setIconImage(resourceManager
				.getApplicationImage("ico32"));
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Closing does not happen on its own: windowClosing passes the event to exitAction, which
		// may ask to save and can cancel.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		Container container = frame.getContentPane();

		// File choosers
		scriptFileChooser = new JFileChooser(
				resourceManager.getScriptsDir());
		scriptFileChooser.applyComponentOrientation(getComponentOrientation());
		scriptFileChooser.setLocale(resourceManager.getCurrentLocale());
		scriptFileChooser.setFileHidingEnabled(true);
		// Accepts folders so the user can move between directories, plus both script formats; the
		// extension test ignores case.
		scriptFileChooser.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				return f.isDirectory()
						|| f.getName().toLowerCase().endsWith(".robo")
						|| f.getName().toLowerCase().endsWith(".irobo");
			}

			@Override
			public String getDescription() {
				return "Robo script";
			}
		});

		mapOpenFileChooser = new JFileChooser(resourceManager
				.getMapsDir());
		mapOpenFileChooser.applyComponentOrientation(getComponentOrientation());
		mapOpenFileChooser.setFileHidingEnabled(true);
		mapOpenFileChooser.setFileFilter(new FileFilter() {

			@Override
			public boolean accept(File f) {
				return f.isDirectory()
						|| f.getName().toLowerCase().endsWith(".map");
			}

			@Override
			public String getDescription() {
				return "Robo map";
			}
		});

		mapExportFileChooser = new JFileChooser(resourceManager
				.getMapsDir());
		mapExportFileChooser.applyComponentOrientation(getComponentOrientation());
		mapExportFileChooser.setFileHidingEnabled(true);

		// The description strings matter: SaveMapAsAction looks for ".dae" in the selected
		// filter's description to decide on a Collada export.
		mapExportFileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
				"Robo map (.map)", "map"));

		mapExportFileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
				"3D Collada model (.dae)", "dae"));

		// Create map monitor
		JPanel monitorContainer = new JPanel(new BorderLayout());
		// Headless runs get a DummyMonitor in place of the map view; world and monitor updates are
		// skipped for them in Update.
		monitor = headless ?
				new DummyMonitor()
				: new Monitor(world, resourceManager.getSkin());
		monitorContainer.add(monitor, BorderLayout.CENTER);

		// ScriptPanel and menabar need to determine the proper
		// direction by querying ResourceManager's Locale.
		JSplitPane scriptMonitorDiv;
		if (isGuiLeftToRight()) {
			// If GUI is left to right, script left, monitor right
			scriptMonitorDiv = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					scriptPanel, monitorContainer);
		} else {
			// Otherwise script right, monitor left
			scriptMonitorDiv = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
					monitorContainer, scriptPanel);
		}
		scriptMonitorDiv.setDividerSize(10);
		scriptMonitorDiv.setContinuousLayout(true);
		scriptMonitorDiv.setOneTouchExpandable(true);
		scriptMonitorDiv.setBorder(null);
		runPanel = new RunPanel();
		// The Welcome label is a Formatter pattern that receives the user.name system property; a
		// %s in the label becomes the login name.
		runPanel.showMessage(new Formatter().format(resourceManager
				.getLabel("gui.message.Welcome"), System
				.getProperty("user.name")).toString());
		// With CheckForUpdates on, the latest version is fetched while the GUI is being built. A
		// note is added to the run panel when that version is newer than ApplicationInfo.VERSION.
		if (resourceManager
				.getBooleanPreference("CheckForUpdates")) {
			double latestVersion = VersionChecker.getLatestVersion();
			if (latestVersion > ApplicationInfo.VERSION) {
				runPanel.showMessage(resourceManager
						.getLabel("info.NewVersionAvailable"));
			}
		}

		runPanel.addComponentListener(this);

		// Create split pane with main panel and run panel
		JSplitPane mainRunDiv = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				scriptMonitorDiv, runPanel);
		mainRunDiv.setDividerSize(10);
		mainRunDiv.setContinuousLayout(true);
		mainRunDiv.setOneTouchExpandable(true);
		// A weight of 1.0 gives all extra height to the script and monitor area, so the run panel
		// keeps its height when the window grows.
		mainRunDiv.setResizeWeight(1.0);
		container.add(mainRunDiv, BorderLayout.CENTER);

		statusBar = new StatusBar();
		container.add(statusBar, BorderLayout.SOUTH);

		if (isGuiLeftToRight()) {
			scriptMonitorDiv.setDividerLocation(400);
		} else {
			// Right-to-left layouts put the monitor first, so the divider goes at 65% of the frame
			// width, leaving the script on the right. A 1024-pixel frame gives 665.
			scriptMonitorDiv.setDividerLocation((int) (frame.getSize()
					.getWidth() * 0.65));
		}

		// Menubar and toolbar. Only create menubar when not using the ribbon.
		if (useRibbonMenu) {
			// In ribbon mode no menu items carry accelerators. initAccelerators installs a global
			// key listener that fires the actions instead.
			createRibbon();
			// Only use accelerators when we use ribbon
			initAccelerators();
		} else {
			frame.setJMenuBar(createMenuBar());
			container.add(createToolBar(), BorderLayout.NORTH);
		}

		initWindowKeys();

		// Center and show frame
		center(frame);

		if(!headless) {
			frame.setVisible(true);
		}

		// Init listeners
		frame.addComponentListener(this);
		monitor.addComponentListener(this);
		frame.addWindowListener(this);

		frame.toFront();

		// Placed after the frame is shown, so the divider ends up 330 pixels above the frame's
		// bottom edge. For a 1040-pixel-high frame that is 710.
		mainRunDiv.setDividerLocation(frame.getHeight() - 330);
		mainRunDiv.revalidate();

		// Fixed, smaller layout in demo mode
		if (demo) {
			// Demo mode overrides the layout: fixed dividers, a blank status label, a zoomed-in
			// editor, an empty run panel, and a centred, non-maximized 800x600 frame.
			scriptMonitorDiv.setDividerLocation(300);
			scriptMonitorDiv.revalidate();
			mainRunDiv.setDividerLocation(310);
			mainRunDiv.revalidate();
			statusBar.setMainLabel(new JLabel(" "));
			scriptPanel.zoomIn();
			runPanel.clearMessages();
			frame.setSize(800, 600);
			center(frame);
			frame.setExtendedState(JFrame.NORMAL);
		}
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

	}

	/**
	 * Init the accelerator keys.
	 * 
	 */
	private void initAccelerators() {
		// Listens to every key event in the application. On each key press the pressed keystroke
		// is compared with the ACCELERATOR_KEY of every action in acceleratedActions. Each match
		// is invoked directly with event id -1, which StopAction does not honour in interactive
		// mode.
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {

			@Override
			public void eventDispatched(AWTEvent awtEvent) {
				if (awtEvent instanceof KeyEvent) {
					KeyEvent keyEvent = (KeyEvent) awtEvent;

					if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
						for (Action action : acceleratedActions) {
							if (KeyStroke.getKeyStrokeForEvent(keyEvent)
									.equals(
											action
													.getValue(Action.ACCELERATOR_KEY))) {
								action.actionPerformed(new ActionEvent(
										keyEvent, -1,
										"Accelerator key"));
							}
						}
					}
				}
			}
		}, AWTEvent.KEY_EVENT_MASK);
	}

	/**
	 * Init the window menu keys
	 */
	private void initWindowKeys() {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {

			// Tracks whether the Windows key is held between events: set on its press, cleared on
			// its release.
			boolean isWindowsKeyDown = false;

			@Override
			public void eventDispatched(AWTEvent awtEvent) {

				// Check if we work on a KeyEvent
				if (awtEvent instanceof KeyEvent) {
					KeyEvent keyEvent = (KeyEvent) awtEvent;
					int id = keyEvent.getID();
					int code = keyEvent.getKeyCode();

					// Frame moves happen on the release of a second key while the Windows key is
					// still held; presses of other keys are ignored.
					if (id == KeyEvent.KEY_PRESSED) {
						// Check if the windows key has been pressed
						if (code == KeyEvent.VK_WINDOWS)
							isWindowsKeyDown = true;
					} else if (id == KeyEvent.KEY_RELEASED) {
						// Check if the windows key has been released
						if (code == KeyEvent.VK_WINDOWS)
							isWindowsKeyDown = false;

						// If the windows key is pressed, check which of the
						// other keys has been hit
						else if (isWindowsKeyDown) {
							Dimension d = Toolkit.getDefaultToolkit()
									.getScreenSize();
							GraphicsEnvironment ge = GraphicsEnvironment
									.getLocalGraphicsEnvironment();
							// Heights come from the maximum window bounds, which leave out areas
							// such as a taskbar, while the halves split the full screen width. On
							// a 1920-pixel screen the left half is 960 wide at x 0 and the right
							// half starts at x 960.
							Rectangle bounds = ge.getMaximumWindowBounds();

							if (code == KeyEvent.VK_LEFT) {
								frame.setLocation(0, 0);
								frame.setExtendedState(JFrame.MAXIMIZED_HORIZ);
								frame.setSize(d.width / 2, bounds.height);
							} else if (code == KeyEvent.VK_RIGHT) {
								frame.setLocation(d.width / 2, 0);
								frame.setExtendedState(JFrame.MAXIMIZED_HORIZ);
								frame.setSize(d.width / 2, bounds.height);
							} else if (code == KeyEvent.VK_UP) {
								frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
							} else if (code == KeyEvent.VK_DOWN) {
								// Down restores a maximized frame and minimizes a frame that is
								// not maximized.
								if (frame.getExtendedState() == JFrame.MAXIMIZED_BOTH)
									frame.setExtendedState(JFrame.NORMAL);
								else
									frame.setExtendedState(JFrame.ICONIFIED);
							} else if (code == KeyEvent.VK_F1) {
								// F1, F2 and F3 move the frame to the origin with fixed sizes of
								// 1280x640, 800x400 and 1280x720. F5 only moves it to the origin,
								// and F6 centres it on the screen.
								frame.setLocation(0, 0);
								frame.setSize(1280, 640);
							} else if (code == KeyEvent.VK_F2) {
								frame.setLocation(0, 0);
								frame.setSize(800, 400);
							} else if (code == KeyEvent.VK_F3) {
								frame.setLocation(0, 0);
								frame.setSize(1280, 720);
							} else if (code == KeyEvent.VK_F5) {
								frame.setLocation(0, 0);
							} else if (code == KeyEvent.VK_F6) {
								Controller.center(frame);
							}
						}
					}
				}
			}
		}, AWTEvent.KEY_EVENT_MASK);
	}

	/**
	 * Create the menu bar
	 * 
	 * @return the menu bar
	 */
	private JMenuBar createMenuBar() {

		// Builds the classic menus from the shared action objects. A menu item given a key here
		// shows and binds that key, while the action keeps its own ACCELERATOR_KEY.
		JMenuItem menuItem;

		JMenuBar menuBar = new JMenuBar();

		// Get the control key and other keys
		final int controlMask = Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask();

		// File menu
		JMenu fileMenu = new JMenu(resourceManager.getLabel("menu.File"));
		menuItem = new JMenuItem(newScriptAction);
		fileMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_N, controlMask));

		menuItem = new JMenuItem(openScriptAction);
		fileMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_O, controlMask));

		menuItem = new JMenuItem(saveAction);
		fileMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_S, controlMask));

		menuItem = new JMenuItem(saveAsAction);
		fileMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_S, controlMask | InputEvent.SHIFT_MASK));

		fileMenu.addSeparator();

		menuItem = new JMenuItem(printAction);
		fileMenu.add(menuItem);

		// Export appears only when export templates exist, and upload only in alpha mode.
		if (resourceManager.hasExportTemplates()) {
			menuItem = new JMenuItem(exportAction);
			fileMenu.add(menuItem);
		}

		if (alpha) {
			menuItem = new JMenuItem(uploadAction);
			fileMenu.add(menuItem);
		}

		menuItem = new JMenuItem(translateAction);
		fileMenu.add(menuItem);

		fileMenu.addSeparator();
		
		fileMenu.add(new JMenuItem(openMapAction));
		fileMenu.add(new JMenuItem(saveMapAsAction));
		fileMenu.add(new JMenuItem(mapEditorAction));

		fileMenu.addSeparator();

		// Web mode leaves out the settings entry together with the separator after it.
		if (!web) {
			fileMenu.add(settingsAction);
			fileMenu.addSeparator();
		}
		
		fileMenu.add(new JMenuItem(exitAction));

		// Edit menu
		JMenu editMenu = new JMenu(resourceManager.getLabel("menu.Edit"));
		menuItem = new JMenuItem(scriptPanel.getUndoAction());
		editMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_Z, controlMask));

		menuItem = new JMenuItem(scriptPanel.getRedoAction());
		editMenu.add(menuItem);
		// In the menu, redo is bound to the modifier plus Shift+Z, while the action itself carries
		// the modifier plus Y from initActions.
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_Z,
				controlMask | InputEvent.SHIFT_MASK));

		editMenu.addSeparator();

		menuItem = new JMenuItem(scriptPanel.getCutAction());
		editMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_X, controlMask));
		scriptPanel.getCutAction().setEnabled(false);

		menuItem = new JMenuItem(scriptPanel.getCopyAction());
		editMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_C, controlMask));
		scriptPanel.getCopyAction().setEnabled(false);

		menuItem = new JMenuItem(scriptPanel.getPasteAction());
		editMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_V, controlMask));
		editMenu.addSeparator();

		menuItem = new JMenuItem(scriptPanel.getSelectAllAction());
		editMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_A,
				controlMask));

		editMenu.addSeparator();

		JMenu insertMenu = createInsertMenu();
		editMenu.add(insertMenu);

		editMenu.addSeparator();

		menuItem = new JMenuItem(findAction);
		editMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_F, controlMask));

		menuItem = new JMenuItem(findNextAction);
		editMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

		menuItem = new JMenuItem(replaceAction);
		editMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_R, controlMask));

		// View menu
		JMenu viewMenu = new JMenu(resourceManager.getLabel("menu.View"));
		menuItem = new JMenuItem(zoomInAction);
		viewMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS,
				controlMask));

		menuItem = new JMenuItem(zoomOutAction);
		viewMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,
				controlMask));

		viewMenu.addSeparator();

		// The check-box items take their initial state from the flags. The toggle actions keep
		// them in sync afterwards, including when a toggle is triggered by its key.
		showGridMenuItem = new JCheckBoxMenuItem(toggleGridAction);
		showGridMenuItem.setSelected(showGrid);
		setAccelerator(showGridMenuItem, KeyStroke.getKeyStroke(KeyEvent.VK_G,
				controlMask));
		viewMenu.add(showGridMenuItem);

		showRadarMenuItem = new JCheckBoxMenuItem(toggleRadarAction);
		showRadarMenuItem.setSelected(showRadar);
		setAccelerator(showRadarMenuItem, KeyStroke.getKeyStroke(KeyEvent.VK_W,
				controlMask));
		viewMenu.add(showRadarMenuItem);

		showStatsMenuItem = new JCheckBoxMenuItem(toggleStatsAction);
		showStatsMenuItem.setSelected(showStats);
		setAccelerator(showStatsMenuItem, KeyStroke.getKeyStroke(KeyEvent.VK_J,
				controlMask));
		viewMenu.add(showStatsMenuItem);

		trackRobotMenuItem = new JCheckBoxMenuItem(toggleTrackRobotAction);
		trackRobotMenuItem.setSelected(trackRobot);
		setAccelerator(trackRobotMenuItem, KeyStroke.getKeyStroke(KeyEvent.VK_T,
				controlMask));
		viewMenu.add(trackRobotMenuItem);

		viewMenu.addSeparator();

		menuItem = new JMenuItem(screenDumpAction);
		viewMenu.add(menuItem);
		// The menu binds the screen dump to the modifier plus Print Screen rather than the Alt+P
		// stored in the action.
		setAccelerator(menuItem, KeyStroke
				.getKeyStroke(KeyEvent.VK_PRINTSCREEN, controlMask));

		// Run menu
		JMenu runMenu = new JMenu(resourceManager.getLabel("menu.Run"));
		menuItem = new JMenuItem(executeAction);
		runMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));

		menuItem = new JMenuItem(stepAction);
		runMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));

		menuItem = new JMenuItem(pauseAction);
		runMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_P,
				controlMask));

		menuItem = new JMenuItem(stopAction);
		runMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

		runMenu.addSeparator();

		runMenu.add(new JMenuItem(remoteControlAction));

		// Tools menu (not added to the menu bar)
		JMenu toolsMenu = new JMenu(resourceManager.getLabel("menu.Tools"));

		// Help menu
		JMenu helpMenu = new JMenu(resourceManager.getLabel("menu.Help"));
		menuItem = new JMenuItem(helpAction);
		helpMenu.add(menuItem);
		setAccelerator(menuItem, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));

		helpMenu.addSeparator();
		menuItem = new JMenuItem(wwwAction);
		helpMenu.add(menuItem);

		helpMenu.addSeparator();
		helpMenu.add(new JMenuItem(infoAction));

		// Add the menu items to the menubar
		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(viewMenu);
		menuBar.add(runMenu);
		menuBar.add(helpMenu);
		
		// Mirrors the whole menu bar for right-to-left languages.
		menuBar.applyComponentOrientation(getComponentOrientation());
		return menuBar;
	}

	private void setAccelerator(JMenuItem menuItem, KeyStroke ks) {
		menuItem.setAccelerator(ks);

	}

	// Add the toolbar
	private JToolBar createToolBar() {

		// The toolbar shows icon-only buttons for file, map, remote-control, undo/redo, clipboard,
		// search and map-editor commands. Since they share the action objects, enabling or
		// disabling an action also enables or disables its button.
		JToolBar toolBar = new JToolBar();

		toolBar.add(createToolBarButton(newScriptAction));
		toolBar.add(createToolBarButton(openScriptAction));
		toolBar.add(createToolBarButton(saveAction));

		toolBar.add(createToolBarButton(openMapAction));
		toolBar.add(createToolBarButton(remoteControlAction));

		toolBar.addSeparator();

		toolBar.add(
				createToolBarButton(scriptPanel.getUndoAction()));
		toolBar.add(
				createToolBarButton(scriptPanel.getRedoAction()));

		toolBar.addSeparator();

		toolBar.add(
				createToolBarButton(scriptPanel.getCutAction()));
		toolBar.add(
				createToolBarButton(scriptPanel.getCopyAction()));
		toolBar.add(
				createToolBarButton(scriptPanel.getPasteAction()));

		toolBar.addSeparator();

		toolBar.add(createToolBarButton(findAction));
		toolBar.add(createToolBarButton(replaceAction));

		toolBar.addSeparator();
		
		toolBar.add(createToolBarButton(mapEditorAction));
		
		toolBar.addSeparator();

		toolBar.setFloatable(true);
		return toolBar;
	}

	/**
	 * Builds the ribbon: four tasks of bands whose buttons call the shared actions, the
	 * application menu with rollover file lists, and three quick buttons in the taskbar area. The
	 * toggle buttons are stored in fields so the toggle actions can update them.
	 */
	private void createRibbon() {

		// Clipboard band
		final JRibbonBand clipboardBand = new JRibbonBand(resourceManager
				.getLabel("action.Copy")
				+ "/"
				+ resourceManager.getLabel("action.Paste"), null);
		JCommandButton pasteButton = createJCommandButton("action.Paste",
				"paste", "Ctrl+V", scriptPanel.getPasteAction());

		// Paste is the top-priority button of this band; the other clipboard buttons are medium.
		clipboardBand.addCommandButton(pasteButton, RibbonElementPriority.TOP);
		JCommandButton cutButton = createJCommandButton("action.Cut", "cut",
				"Ctrl+X", scriptPanel.getCutAction());

		clipboardBand.addCommandButton(cutButton, RibbonElementPriority.MEDIUM);
		JCommandButton copyButton = createJCommandButton("action.Copy",
				"copy", "Ctrl+C", scriptPanel.getCopyAction());

		clipboardBand
				.addCommandButton(copyButton, RibbonElementPriority.MEDIUM);
		JCommandButton selectAllButton = createJCommandButton(
				"action.SelectAll", "selectAll", "Ctrl+A", scriptPanel
						.getSelectAllAction());
		clipboardBand.addCommandButton(selectAllButton,
				RibbonElementPriority.MEDIUM);
		// The clipboard band gets a Mid2Mid policy followed by collapse to an icon, unlike the
		// bands from createJRibbonBand, which use only None.
		clipboardBand.setResizePolicies(new ArrayList<RibbonBandResizePolicy>() {
			{
				add(new CoreRibbonResizePolicies.Mid2Mid((JBandControlPanel) clipboardBand
						.getControlPanel()));
				add(new IconRibbonBandResizePolicy(clipboardBand
						.getControlPanel()));
			}
		});

		final JRibbonBand historyBand = createJRibbonBand("action.Undo",
				createJCommandButton("action.Undo", "undo", "Ctrl+Z",
						scriptPanel.getUndoAction()), createJCommandButton(
						"action.Redo", "redo", "Ctrl+Y", scriptPanel
								.getRedoAction()));

		final JRibbonBand findReplaceBand = createJRibbonBand("action.Find",
				createJCommandButton("action.Find", "find", "Ctrl+F",
						findAction), createJCommandButton("action.Replace",
						"replace", "Ctrl+R", replaceAction));

		// A popup-only button. createInsertCodeMenu rebuilds its popup each time it opens, so
		// snippet labels use the command names current at that moment.
		final JCommandButton scriptButton = createJCommandButton(
				"action.InsertCode", "insert", null, null);
		scriptButton
				.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		scriptButton.setPopupCallback(new PopupPanelCallback() {

			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				JCommandPopupMenu insertMenu = new JCommandPopupMenu();
				createInsertCodeMenu(insertMenu);
				return insertMenu;
			}
		});

		final JRibbonBand scriptBand = createJRibbonBand("action.InsertCode",
				scriptButton);

		final JRibbonBand zoomBand = createJRibbonBand("action.ZoomIn",
				createJCommandButton("action.ZoomIn", "plus", "Ctrl+Equals",
						zoomInAction), createJCommandButton("action.ZoomOut",
						"minus", "Ctrl+Minus", zoomOutAction));

		showGridCommandToggleButton = createJCommandToggleButton(
				"action.ToggleGrid", "grid", "Ctrl+G", toggleGridAction);
		// Each toggle has its own one-button group; setSelected on the group shows the initial
		// flag value and, later, every change.
		showGridCommandToggleButtonGroup = new CommandToggleButtonGroup();
		showGridCommandToggleButtonGroup.setSelected(
				showGridCommandToggleButton, showGrid);

		showRadarCommandToggleButton = createJCommandToggleButton(
				"action.ToggleRadar", "radar", "Ctrl+W", toggleRadarAction);
		showRadarCommandToggleButtonGroup = new CommandToggleButtonGroup();
		showRadarCommandToggleButtonGroup.setSelected(
				showRadarCommandToggleButton, showRadar);

		showStatsCommandToggleButton = createJCommandToggleButton(
				"action.ToggleStats", "stats", "Ctrl+J", toggleStatsAction);
		showStatsCommandToggleButtonGroup = new CommandToggleButtonGroup();
		showStatsCommandToggleButtonGroup.setSelected(
				showStatsCommandToggleButton, showStats);

		trackRobotCommandToggleButton = createJCommandToggleButton(
				"action.TrackRobot", "track", "Ctrl+T", toggleTrackRobotAction);
		trackRobotCommandToggleButtonGroup = new CommandToggleButtonGroup();
		trackRobotCommandToggleButtonGroup.setSelected(
				trackRobotCommandToggleButton, trackRobot);

		final JRibbonBand viewExtraBand = createJRibbonBand(
				"action.ToggleGrid", showGridCommandToggleButton,
				showRadarCommandToggleButton, showStatsCommandToggleButton,
				trackRobotCommandToggleButton);

		final JRibbonBand viewScreenshotBand = createJRibbonBand(
		        "action.ScreenDump",
		        createJCommandButton(
		                "action.ScreenDump",
		                "screenshot",
		                "Ctrl+Print Screen",
		                screenDumpAction));

		final JRibbonBand runBand = createJRibbonBand("action.Execute",
				createJCommandButton("action.Execute", "start", "F5",
						executeAction), createJCommandButton("action.Step",
						"step", "F6", stepAction), createJCommandButton(
						"action.Pause", "pause", "Ctrl+P", pauseAction),
				createJCommandButton("action.Stop", "stop", "Escape",
						stopAction));
		final JRibbonBand remoteBand = createJRibbonBand("action.RemoteControl",
				createJCommandButton("action.RemoteControl", "remote", null,
						remoteControlAction));

		final JRibbonBand helpBand = createJRibbonBand("menu.Help",
				createJCommandButton("action.HelpTopics", "help", "F1",
						helpAction), createJCommandButton("action.ToWeb", "web",
						null, wwwAction), createJCommandButton("action.Info",
						"info", null, infoAction));
		
		final JRibbonBand helpLikeBand = createJRibbonBand("action.FacebookLike",
				createJCommandButton("action.FacebookLike", "fbLike",
						null, facebookLikeAction));
		
		final JRibbonBand mapEditorBand = createJRibbonBand("action.MapEditor",
				createJCommandButton("action.MapEditor", "mapEditor",
						null, mapEditorAction));

		// Besides the editing bands, the edit task holds the map-editor band and the like band.
		RibbonTask editTask = new RibbonTask(resourceManager.getLabel("menu.Edit"), //
				new AbstractRibbonBand[] {  //
						historyBand,  //
						clipboardBand, //
						scriptBand, //
						findReplaceBand,
						mapEditorBand, 
						helpLikeBand
						});

		RibbonTask viewTask = new RibbonTask(resourceManager.getLabel("menu.View"), //
				zoomBand, //
				viewExtraBand, //
				viewScreenshotBand);

		RibbonTask runTask = new RibbonTask(resourceManager.getLabel("menu.Run"), //
				runBand, //
				remoteBand);

		RibbonTask helpTask = new RibbonTask(resourceManager.getLabel("menu.Help"), //
				helpBand);

		JRibbon ribbon = ((JRibbonFrame) frame).getRibbon();

		ribbon.addTask(editTask);
		ribbon.addTask(viewTask);
		ribbon.addTask(runTask);
		ribbon.addTask(helpTask);

		// Keep the application icon at least 36 pixels in size
		ResizableIcon icon = getResizableIcon(resourceManager.getApplicationImage("ico38"));

		// Wraps the application icon so the ribbon never sizes it below 36x36. A request for 16x16
		// becomes 36x36, while 48x40 stays 48x40.
		final ResizableIcon applicationIcon = new ResizableIcon() {
			ResizableIcon delegate = icon;

			@Override
			public void setDimension(Dimension dim) {
				delegate.setDimension(new Dimension(Math.max(36,
						(int) dim.getWidth()),
						Math.max(36, (int) dim.getHeight())));
			}

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				delegate.paintIcon(c, g, x, y);
			}

			@Override
			public int getIconWidth() {
				return delegate.getIconWidth();
			}

			@Override
			public int getIconHeight() {
				return delegate.getIconHeight();
			}
		};
		((JRibbonFrame) frame).setApplicationIcon(applicationIcon);

		// Setup the application menu:
		RibbonApplicationMenu ribbonApplicationMenu = new RibbonApplicationMenu();
		ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("new",
				newScriptAction));

		// In web mode the scripts and maps are listed once
		if (web) {
			// In web mode the lists are made once, here. The directory listing also receives the
			// web flag.
			webScripts = FileUtil.listFiles(resourceManager.getScriptsDir(),
					".*?robo", web);
			webMaps = FileUtil.listFiles(resourceManager.getMapsDir(),
					".*?map", web);
		}

		openRibbonApplicationMenuEntryPrimary = new RibbonApplicationMenuEntryPrimary(
				getResizableIcon("open"), (String) openScriptAction
						.getValue(Action.NAME), openScriptAction,
				JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		openRibbonApplicationMenuEntryPrimary
				.setRolloverCallback(new RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback() {

					@Override
					public void menuEntryActivated(JPanel targetPanel) {
						// The side panel is emptied and refilled on every hover, so outside web
						// mode the list reflects the chooser's current directory at that moment.
						targetPanel.removeAll();
						JCommandButtonPanel openButtonPanel = new JCommandButtonPanel(
								CommandButtonDisplayState.MEDIUM);
						String groupName = resourceManager
								.getLabel("menu.Scripts");
						openButtonPanel.addButtonGroup(groupName);

						File[] scriptDirFiles = web ? webScripts
								: FileUtil.listFiles(scriptFileChooser
										.getCurrentDirectory(), ".*?robo", web);
						int n = scriptDirFiles.length;
						openButtonPanel.setMaxButtonColumns(1);
						openButtonPanel.setMaxButtonRows(n);

						for (int i = 0; i < n; ++i) {

							// Each file gets its own copy of the open action with preselectedFile
							// set, so clicking it opens that file without the chooser. In web mode
							// the folder is "/" followed by the scripts directory.
							OpenScriptAction osa = new OpenScriptAction(
									openScriptAction);
							osa.preselectedFile = new File(
											web
													? ("/" + resourceManager
															.getScriptsDir()
															.toString())
													: scriptFileChooser
															.getCurrentDirectory()
															.toString(),
											scriptDirFiles[i].getName());

							// The leading backslash makes the file name a literal label that gets
							// no tooltip.
							JCommandButton fb = createJCommandButton(
									"\\" + scriptDirFiles[i].getName(),
									"fileRobo", null, osa);
							fb
									.setHorizontalAlignment(SwingConstants.LEFT);
							openButtonPanel.addButtonToLastGroup(fb);
						}
						// The closing "..." entry uses the shared action, whose preselectedFile is
						// normally null, so it shows the file chooser.
						JCommandButton fb = createJCommandButton("\\...",
								"fileRobo", null, openScriptAction);
						fb.setHorizontalAlignment(SwingConstants.LEFT);
						openButtonPanel.addButtonToLastGroup(fb);

						targetPanel.setLayout(new BorderLayout());
						// A vertical scroll wrapper keeps long file lists reachable inside the
						// fixed side panel.
						JScrollablePanel<JCommandButtonPanel> scrollablePanel = new JScrollablePanel<JCommandButtonPanel>(
								openButtonPanel,
								JScrollablePanel.ScrollType.VERTICALLY);
						targetPanel.add(scrollablePanel, BorderLayout.CENTER);
						targetPanel.setAutoscrolls(true);

					}
				});
		ribbonApplicationMenu.addMenuEntry(openRibbonApplicationMenuEntryPrimary);

		ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("save",
				saveAction));
		ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("save-as",
				saveAsAction));
		ribbonApplicationMenu.addMenuSeparator();

		ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary(
				"document-print", printAction));

		if (resourceManager.hasExportTemplates()) {
			ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("robot",
					exportAction));
		}

		if (alpha) {
			ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("upload",
					uploadAction));			
		}
		
		ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("translate", translateAction));

		ribbonApplicationMenu.addMenuSeparator();

		openMapRibbonApplicationMenuEntryPrimary = new RibbonApplicationMenuEntryPrimary(
				getResizableIcon("world"), (String) openMapAction
						.getValue(Action.NAME), openMapAction,
				JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_ACTION);
		openMapRibbonApplicationMenuEntryPrimary
				.setRolloverCallback(new RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback() {

					@Override
					public void menuEntryActivated(JPanel targetPanel) {
						targetPanel.removeAll();
						JCommandButtonPanel openButtonPanel = new JCommandButtonPanel(
								CommandButtonDisplayState.MEDIUM);
						String groupName = resourceManager
								.getLabel("menu.Maps");
						openButtonPanel.addButtonGroup(groupName);
						// Maps follow the same scheme as scripts: the web list or the map
						// chooser's current directory, one preselected copy of openMapAction per
						// file, then a "..." entry.
						File[] mapDirFiles = web ? webMaps
								: FileUtil.listFiles(mapOpenFileChooser
										.getCurrentDirectory(), ".*?map", web);
						int n = mapDirFiles.length;
						openButtonPanel.setMaxButtonColumns(1);
						openButtonPanel.setMaxButtonRows(n);
						for (int i = 0; i < n; ++i) {
							OpenMapAction oma = new OpenMapAction(openMapAction);
							oma.preselectedFile = new File(
											web ? ("/" + resourceManager
													.getMapsDir().toString())
													: mapOpenFileChooser
															.getCurrentDirectory()
															.toString(),
											mapDirFiles[i].getName());

							JCommandButton fb = createJCommandButton(
									"\\" + mapDirFiles[i].getName(), "mapFile",
									null, oma);
							fb
									.setHorizontalAlignment(SwingConstants.LEFT);
							openButtonPanel.addButtonToLastGroup(fb);
						}
						JCommandButton fb = createJCommandButton("\\...",
								"mapFile", null, openMapAction);
						fb.setHorizontalAlignment(SwingConstants.LEFT);
						openButtonPanel.addButtonToLastGroup(fb);

						targetPanel.setLayout(new BorderLayout());
						targetPanel.add(new JScrollablePanel<JCommandButtonPanel>(
								openButtonPanel,
								JScrollablePanel.ScrollType.VERTICALLY),
								BorderLayout.CENTER);
						targetPanel.setAutoscrolls(true);

					}
				});
		ribbonApplicationMenu.addMenuEntry(openMapRibbonApplicationMenuEntryPrimary);
		ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("world",
				saveMapAsAction));
		ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("mapEditor",
				mapEditorAction));

		ribbonApplicationMenu.addMenuSeparator();

		if (!web) {
			ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary(
					"settings", settingsAction));
		}

		ribbonApplicationMenu.addMenuSeparator();

		ribbonApplicationMenu.addMenuEntry(createMenuEntryPrimary("exit",
				exitAction));

		// The menu itself, and every entry that has no list of its own, shows the stretched
		// AppMenu image in the side panel.
		ribbonApplicationMenu.setDefaultCallback(createDefaultRolloverCallback());

		ribbon.setApplicationMenu(ribbonApplicationMenu);

		// Quick buttons next to the application button. Their shortcut strings are tooltip text
		// only and bind no keys.
		JCommandButton saveScript = createJCommandButton("action.Save", "save",
				"Ctrl+S", saveAction);
		JCommandButton openScript = createJCommandButton("action.Open", "open",
				"Ctrl+O", openScriptAction);
		JCommandButton openMap = createJCommandButton("action.OpenMap", "world",
				"Ctrl+M", openMapAction);
		ribbon.addTaskbarComponent(saveScript);
		ribbon.addTaskbarComponent(openScript);
		ribbon.addTaskbarComponent(openMap);

	}

	/**
	 * Loads a resource as a 32x32 resizable icon.
	 */
	public static ResizableIcon getResizableIconFromResource(String resource) {
		return getResizableIconFromResource(resource, 32);
	}

	public static ResizableIcon getResizableIconFromResource(String resource,
			final int size) {
		// Looks the resource up through the class loader, so the name is a path from the classpath
		// root, and wraps it at size x size.
		return ImageWrapperResizableIcon.getIcon(Controller.class
				.getClassLoader().getResource(resource), new Dimension(size,
				size));
	}

	/**
	 * Gives the band a single None policy, the same one createJRibbonBand uses.
	 */
	public static void setBandResizePolicy(final JRibbonBand band) {
		band.setResizePolicies(new ArrayList<RibbonBandResizePolicy>() {
			{
				add(new CoreRibbonResizePolicies.None((JBandControlPanel) band.getControlPanel()));
			}
		});
	}

	/**
	 * Creates an ACTION_ONLY entry labelled with the action's NAME. Hovering over it shows the
	 * default image panel.
	 */
	private RibbonApplicationMenuEntryPrimary createMenuEntryPrimary(
			String iconKey, Action action) {
		RibbonApplicationMenuEntryPrimary ribbonApplicationMenuEntryPrimary = new RibbonApplicationMenuEntryPrimary(
				getResizableIcon(iconKey),
				(String) action.getValue(Action.NAME), action,
				JCommandButton.CommandButtonKind.ACTION_ONLY);
		ribbonApplicationMenuEntryPrimary
				.setRolloverCallback(createDefaultRolloverCallback());
		return ribbonApplicationMenuEntryPrimary;
	}

	private RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback createDefaultRolloverCallback() {
		return new RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback() {
			@Override
			public void menuEntryActivated(JPanel targetPanel) {
				// Clears any file list left by an earlier hover before the image panel is added.
				targetPanel.removeAll();
				targetPanel.setLayout(new BorderLayout());
				targetPanel.revalidate();
				Image img = resourceManager.getApplicationImage("AppMenu");
				targetPanel.add(new ImageStretchPanel(img),
						BorderLayout.CENTER);
			}
		};
	}

	/**
	 * Creates a sub menu button with the structure:
	 * 
	 * <pre>
	 * mainItemKey
	 *  |- subAction
	 *  |- ...
	 *  |- subAction
	 * </pre>
	 * 
	 * A null sub action adds a separator.
	 */
	private JCommandMenuButton createSubMenu(String mainItemKey,
			final InsertAction... subActions) {
		// The parent button only opens a popup, and that popup is built anew on each opening: one
		// menu button per non-null action, a separator for each null. The popup opens to the side.
		JCommandMenuButton mainButton = new JCommandMenuButton(resourceManager
				.getLabel(mainItemKey), null);
		mainButton
				.setCommandButtonKind(JCommandButton.CommandButtonKind.POPUP_ONLY);
		mainButton.setPopupCallback(new PopupPanelCallback() {
			@Override
			public JPopupPanel getPopupPanel(JCommandButton commandButton) {
				JCommandPopupMenu result = new JCommandPopupMenu();
				for (InsertAction subAction : subActions) {
					if (subAction != null) {
						JCommandMenuButton subButton = new JCommandMenuButton(
								(String) subAction.getValue(Action.NAME), null);
						subButton.addActionListener(subAction);
						result.addMenuButton(subButton);
					} else {
						result.addMenuSeparator();
					}
				}
				return result;
			}
		});
		mainButton
				.setPopupOrientationKind(JCommandButton.CommandButtonPopupOrientationKind.SIDEWARD);
		return mainButton;
	}

	// menu is more compact than the ribbon, so insert the snippets as a
	// 'Insert code' menu
	@SuppressWarnings("serial")
	private JMenu createInsertMenu() {
		JMenu insertMenu = new JMenu(resourceManager
				.getLabel("action.InsertCode"));
		insertMenu.setIcon(resourceManager.getImageIcon("scriptInsert"));
		insertMenu.setToolTipText(resourceManager
				.getLabel("action.InsertCodeDesc"));
		JMenu insertMoveMenu = new JMenu(//
				resourceManager.getLabel("action.InsertCodeMove"));
		// Command snippets get their labels from the current command names plus their arguments,
		// for example the localized MoveForward name followed by "(1)".
		JMenuItem menuItem = new JMenuItem(new InsertAction("MoveForward", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("MoveBackward", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RotateLeft", ""));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RotateRight", ""));
		insertMoveMenu.add(menuItem);

		insertMoveMenu.addSeparator();

		menuItem = new JMenuItem(new InsertAction("MoveNorth", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("MoveSouth", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("MoveEast", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("MoveWest", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		insertMenu.add(insertMoveMenu);

		JMenu insertSeeMenu = new JMenu(//
				resourceManager.getLabel("action.InsertCodeSee"));

		JMenu insertSeeFrontMenu = new JMenu(//
				resourceManager.getLabel("action.InsertCodeSeeFront"));

		menuItem = new JMenuItem(new InsertAction("FrontIsClear", ""));
		insertSeeFrontMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("FrontIsObstacle", ""));
		insertSeeFrontMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("FrontIsBeacon", ""));
		insertSeeFrontMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("FrontIsWhite", ""));
		insertSeeFrontMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("FrontIsBlack", ""));
		insertSeeFrontMenu.add(menuItem);

		insertSeeMenu.add(insertSeeFrontMenu);

		JMenu insertSeeLeftMenu = new JMenu(//
				(resourceManager.getLabel("action.InsertCodeSeeLeft")));

		menuItem = new JMenuItem(new InsertAction("LeftIsClear", ""));
		insertSeeLeftMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("LeftIsObstacle", ""));
		insertSeeLeftMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("LeftIsBeacon", ""));
		insertSeeLeftMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("LeftIsWhite", ""));
		insertSeeLeftMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("LeftIsBlack", ""));
		insertSeeLeftMenu.add(menuItem);

		insertSeeMenu.add(insertSeeLeftMenu);

		JMenu insertSeeRightMenu = new JMenu(//
				resourceManager.getLabel("action.InsertCodeSeeRight"));

		menuItem = new JMenuItem(new InsertAction("RightIsClear", ""));
		insertSeeRightMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RightIsObstacle", ""));
		insertSeeRightMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RightIsBeacon", ""));
		insertSeeRightMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RightIsWhite", ""));
		insertSeeRightMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RightIsBlack", ""));
		insertSeeRightMenu.add(menuItem);

		insertSeeMenu.add(insertSeeRightMenu);

		insertMenu.add(insertSeeMenu);

		JMenu insertPaintMenu = new JMenu(//
				resourceManager.getLabel("action.InsertCodePaint"));

		menuItem = new JMenuItem(new InsertAction("PaintWhite", ""));
		insertPaintMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("PaintBlack", ""));
		insertPaintMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("StopPainting", ""));
		insertPaintMenu.add(menuItem);

		insertMenu.add(insertPaintMenu);

		JMenu insertGrabMenu = new JMenu(//
				resourceManager.getLabel("action.InsertCodeGrab"));

		menuItem = new JMenuItem(new InsertAction("GripperGet", ""));
		insertGrabMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("GripperPut", ""));
		insertGrabMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("GripperEat", ""));
		insertGrabMenu.add(menuItem);

		insertMenu.add(insertGrabMenu);

		insertMenu.addSeparator();

		JMenu insertIfMenu = new JMenu(resourceManager
				.getLabel("action.InsertCodeIf"));

		// This entry uses the command-id form, so If is looked up again when inserted; the
		// combined Else forms below use the literal form instead.
		menuItem = new JMenuItem(new InsertAction("If", "( ){\n    \n}"));
		insertIfMenu.add(menuItem);

		// These combined snippets are built from command names resolved now; on insert they are
		// translated to the RLD active then.
		menuItem = new JMenuItem(new InsertAction(resourceManager.getCommandName("If")
				+ "( ){\n    \n}" + resourceManager.getCommandName("Else") + "{\n    \n}"));
		insertIfMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction(resourceManager.getCommandName("If")
				+ "( ){\n    \n}" + resourceManager.getCommandName("Else") + " " + resourceManager.getCommandName("If")
				+ "( ){\n    \n}"));
		insertIfMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction(resourceManager.getCommandName("If")
				+ "( ){\n    \n}" + resourceManager.getCommandName("Else") + " " + resourceManager.getCommandName("If")
				+ "( ){\n    \n}" + resourceManager.getCommandName("Else") + "{\n    \n}"));
		insertIfMenu.add(menuItem);

		insertMenu.add(insertIfMenu);

		JMenu insertLoopMenu = new JMenu(resourceManager
				.getLabel("action.InsertCodeLoop"));

		// There are two Repeat forms: a counted loop with 3 as the default count, and one without
		// a count.
		menuItem = new JMenuItem(new InsertAction("Repeat", "(3){\n    \n}"));
		insertLoopMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("Repeat", "{\n    \n}"));
		insertLoopMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RepeatWhile", "(){\n    \n}"));
		insertLoopMenu.add(menuItem);

		insertLoopMenu.addSeparator();

		menuItem = new JMenuItem(new InsertAction("Break", ""));
		insertLoopMenu.add(menuItem);

		insertMenu.add(insertLoopMenu);

		JMenu insertProcMenu = new JMenu(//
				resourceManager.getLabel("action.InsertCodeProcedure"));

		menuItem = new JMenuItem(new InsertAction("Procedure", " p( ){\n    \n}"));
		insertProcMenu.add(menuItem);

		insertProcMenu.addSeparator();

		menuItem = new JMenuItem(new InsertAction("Return", ""));
		insertProcMenu.add(menuItem);

		insertMenu.add(insertProcMenu);

		menuItem = new JMenuItem(new InsertAction("RandomBool", ""));
		insertProcMenu.add(menuItem);

		insertMenu.addSeparator();

		insertMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("End", ""));
		insertProcMenu.add(menuItem);

		insertMenu.addSeparator();

		insertMenu.add(menuItem);

		return insertMenu;
	}

	// Fill the 'Insert code' popup menu of the ribbon with the snippets
	@SuppressWarnings("serial")
	private void createInsertCodeMenu(JCommandPopupMenu insertMenu) {
		// Fills the ribbon's insert-code popup with side menus made by createSubMenu, then the
		// random and end buttons. It is called afresh each time the popup opens.
		insertMenu.setToolTipText(resourceManager
				.getLabel("action.InsertCodeDesc"));
		JPopupMenu insertMoveMenu = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem(new InsertAction("MoveForward", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("MoveBackward", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RotateLeft", ""));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("RotateRight", ""));
		insertMoveMenu.add(menuItem);

		insertMoveMenu.addSeparator();

		menuItem = new JMenuItem(new InsertAction("MoveNorth", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("MoveSouth", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("MoveEast", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		menuItem = new JMenuItem(new InsertAction("MoveWest", //
				"(1)"));
		insertMoveMenu.add(menuItem);

		insertMenu.add(insertMoveMenu);

		insertMenu.addMenuButton(createSubMenu(//
				"action.InsertCodeMove", //
				new InsertAction("MoveForward", "(1)"), //
				new InsertAction("MoveBackward", "(1)"),
				new InsertAction("RotateLeft", ""),
				new InsertAction("RotateRight", ""), null,
				new InsertAction("MoveNorth", "(1)"), //
				new InsertAction("MoveSouth", "(1)"), //
				new InsertAction("MoveEast", "(1)"), //
				new InsertAction("MoveWest", "(1)")));

		// The null entries become separators between the front, left and right sensor groups.
		insertMenu.addMenuButton(createSubMenu( //
				"action.InsertCodeSee",//
				new InsertAction("FrontIsClear", ""), //
				new InsertAction("FrontIsObstacle", ""),
				new InsertAction("FrontIsBeacon", ""),
				new InsertAction("FrontIsWhite", ""),
				new InsertAction("FrontIsBlack", ""), null, //
				new InsertAction("LeftIsClear", ""),
				new InsertAction("LeftIsObstacle", ""),
				new InsertAction("LeftIsBeacon", ""),
				new InsertAction("LeftIsWhite", ""),
				new InsertAction("LeftIsBlack", ""), //
				null, //
				new InsertAction("RightIsClear", ""),
				new InsertAction("RightIsObstacle", ""),
				new InsertAction("RightIsBeacon", ""),
				new InsertAction("RightIsWhite", ""),
				new InsertAction("RightIsBlack", "")));

		insertMenu.addMenuButton(createSubMenu( //
				"action.InsertCodePaint", //
				new InsertAction("PaintWhite", ""),
				new InsertAction("PaintBlack", ""),
				new InsertAction("StopPainting", "")));

		insertMenu.addMenuButton(createSubMenu( //
				"action.InsertCodeGrab", //
				new InsertAction("GripperGet", ""),
				new InsertAction("GripperPut", ""),
				new InsertAction("GripperEat", "")));

		insertMenu.addMenuButton(createSubMenu( //
				"action.InsertCodeIf", //
				new InsertAction("If", "( ){\n    \n}"), //
				new InsertAction(resourceManager.getCommandName("If")
						+ "( ){\n    \n}" + resourceManager.getCommandName("Else") + "{\n    \n}"), //
				new InsertAction(resourceManager.getCommandName("If")
						+ "( ){\n    \n}" + resourceManager.getCommandName("Else") + " "
						+ resourceManager.getCommandName("If") + "( ){\n    \n}"), //
				new InsertAction(resourceManager.getCommandName("If")
						+ "( ){\n    \n}" + resourceManager.getCommandName("Else") + " "
						+ resourceManager.getCommandName("If") + "( ){\n    \n}"
						+ resourceManager.getCommandName("Else") + "{\n    \n}")));

		insertMenu.addMenuButton(createSubMenu( //
				"action.InsertCodeLoop", //
				new InsertAction("Repeat", "(3){\n    \n}"), //
				new InsertAction("Repeat", "{\n    \n}"), //
				new InsertAction("RepeatWhile", "(){\n    \n}"), //
				null, //
				new InsertAction("Break", "")));

		insertMenu.addMenuButton(createSubMenu( //
				"action.InsertCodeProcedure", //
				new InsertAction("Procedure", " p(){\n    \n}"), //
				new InsertAction("Return", "")));

		// These two commands have no submenu, so they are added as plain menu buttons wired
		// directly to their InsertAction.
		InsertAction randAction = new InsertAction("RandomBool", "");
		JCommandMenuButton randomButton = new JCommandMenuButton(
				(String) randAction.getValue(Action.NAME), null);
		randomButton.addActionListener(randAction);
		insertMenu.addMenuButton(randomButton);

		InsertAction endAction = new InsertAction("End", "");
		JCommandMenuButton endButton = new JCommandMenuButton(
				(String) endAction.getValue(Action.NAME), null);
		endButton.addActionListener(endAction);
		insertMenu.addMenuButton(endButton);
	}

	/**
	 * Creates a band with the None policy and adds each given button at MEDIUM priority, in the
	 * given order.
	 */
	private JRibbonBand createJRibbonBand(String titleKey,
			final AbstractCommandButton... commandButtons) {
		final JRibbonBand ribbonBand = new JRibbonBand(resourceManager
				.getLabel(titleKey), null);
		ribbonBand.setResizePolicies(new ArrayList<RibbonBandResizePolicy>() {
			{
				add(new CoreRibbonResizePolicies.None((JBandControlPanel) ribbonBand
						.getControlPanel()));
			}
		});

		for (AbstractCommandButton commandButton : commandButtons) {
			// Add all buttons with medium priority
			ribbonBand.addCommandButton(commandButton,
					RibbonElementPriority.MEDIUM);
		}
		return ribbonBand;
	}

	/**
	 * Follows the same label and tooltip rules as createJCommandButton, but for a toggle button;
	 * the action is attached as an ActionListener.
	 */
	private JCommandToggleButton createJCommandToggleButton(String labelKey, String img, String shortcut, Action action) {
		boolean literal = labelKey.startsWith("\\");
		String label = literal ? labelKey.substring(1) : resourceManager
				.getLabel(labelKey);
		ResizableIcon resizableIcon = getResizableIcon(img);
		JCommandToggleButton button = new JCommandToggleButton(
				label, resizableIcon);
		// The shortcut is appended after the button was created, so it appears only in the tooltip
		// title, e.g. "Label (Ctrl+G)".
		label += (shortcut != null ? (" (" + shortcut + ")") : "");
		// Add a tool tip section
		if (!literal) {
			String desc = resourceManager.getLabel(labelKey + "Desc");
			button.setActionRichTooltip(new RichTooltip(label, desc));
		}

		button.addActionListener(action);
		return button;
	}

	/**
	 * 
	 * @param labelKey
	 *            Key to lookup label, e.g. "action.Execute", or the literal
	 *            label if the String starts with a backslash '\'.
	 * @param img
	 *            the icon key
	 * @param shortcut
	 *            the shortcut shown in the tool tip, or null
	 * @param action
	 *            the action invoked by the button
	 * @return the button
	 */
	private JCommandButton createJCommandButton(String labelKey, String img, String shortcut, Action action) {
		// A label key that starts with a backslash is used literally, without the backslash, and
		// gets no tooltip. Other keys are looked up, and the key plus "Desc" gives the tooltip
		// body.
		boolean literal = labelKey.startsWith("\\");
		String label = literal ? labelKey.substring(1) : resourceManager
				.getLabel(labelKey);
		ResizableIcon resizableIcon = getResizableIcon(img);
		JCommandButton button = new JCommandButton(label, resizableIcon);
		button
				.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_ONLY);
		// Add a tool tip section
		label += (shortcut != null ? (" (" + shortcut + ")") : "");
		if (!literal) {
			String desc = resourceManager.getLabel(labelKey + "Desc");
			button.setActionRichTooltip(new RichTooltip(label, desc));
		}

		button.addActionListener(action);
		return button;
	}

	private ResizableIcon getResizableIcon(String img) {
		return getResizableIcon(img, true);
	}

	/**
	 * Preloaded icons come from the application images under "32." plus the key, so "save" uses
	 * "32.save". Otherwise the image is loaded by name.
	 */
	private ResizableIcon getResizableIcon(String img, boolean preloaded) {
		return preloaded ?
				getResizableIcon(resourceManager.getApplicationImage("32." + img)) :
				getResizableIcon(resourceManager.loadImage(img));
	}

	/**
	 * All ribbon icons are wrapped at a 32x32 base size.
	 */
	private ResizableIcon getResizableIcon(Image img) {
		return ImageWrapperResizableIcon.getIcon(img, new Dimension(32, 32));
	}

	// Create a button for the toolbar
	private JButton createToolBarButton(Action a) {
		// The text is cleared so only the action's icon shows; the action's short description
		// still serves as the tooltip.
		JButton button = new JButton(a);
		button.setText("");
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusPainted(true);

		return button;
	}

	/**
	 * Center the window f on the application window, or the application
	 * window itself on the screen.
	 */
	public static void center(Window f) {
		// Needs the controller to exist. The main frame is centred on the screen: 1024x768 on a
		// 1920x1080 screen goes to (448, 156). Any other window is centred on the main frame's
		// current bounds.
		JFrame appFrame = getInstance().frame;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		if (f == appFrame) {
			f.setLocation((int) d.getWidth() / 2 - f.getWidth() / 2, (int) d
					.getHeight()
					/ 2 - f.getHeight() / 2);
		} else {
			f.setLocation(appFrame.getX() + (appFrame.getWidth() / 2)
					- (f.getWidth() / 2), appFrame.getY()
					+ (appFrame.getHeight() / 2) - (f.getHeight() / 2));
		}
	}

	// ======================================================================
	public ComponentOrientation getComponentOrientation() {
		// Orientation follows the GUI locale, which may differ from the script language (RLD) that
		// isRldLeftToRight checks.
		return ComponentOrientation.getOrientation(resourceManager
				.getCurrentLocale());
	}

	public boolean isGuiLeftToRight() {
		return getComponentOrientation().isLeftToRight();
	}

	public boolean isRldLeftToRight() {
		return ComponentOrientation.getOrientation(
				resourceManager.getRLDLocale()).isLeftToRight();
	}
	
	/**
	 * Check whether the current language uses a custom font.
	 * @return true if a custom font is used
	 */
	public boolean useCustomFont(){
		// The custom font is used for Chinese, Thai, Hebrew (old code iw), Korean, Bengali and
		// Japanese.
		String language = resourceManager.getCurrentLocale().getLanguage() ;
		return language.equals("zh") || 
                language.equals("th") || 
                language.equals("iw") || 
                language.equals("ko") ||
                language.equals("bn") ||
                language.equals("ja");
	}
	
	/**
	 * Null when the language needs no custom font, and also when the Bengali font file could not
	 * be loaded.
	 */
	public Font getCustomFont(){
		return customFont;
	}

	// ======================================================================

	public static Controller getInstance() {
		// Null until init has run; the field is set at the very start of construction.
		return thisController;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public RemoteControl getRemoteControl() {
		return remoteControl;
	}

	/**
	 * ExecuteAction disposes the window and sets this back to null before running a script.
	 */
	public void setRemoteControl(RemoteControl remoteControl) {
		this.remoteControl = remoteControl;
	}

	public World getWorld() {
		return world;
	}

	public void setWorld(World world) {
		this.world = world;
	}

	/**
	 * Replaced by a new VisualVM for each compiled program. The timer updates whichever VM this
	 * field holds at the time.
	 */
	private VisualVM vm;

	public VisualVM getVirtualMachine() {
		return vm;
	}

	public void setVirtualMachine(VisualVM gfxVM) {
		vm = gfxVM;
	}

	public long getUpdateInterval() {
		return updateInterval;
	}

	public IMonitor getMonitor() {
		return monitor;
	}

	public RunPanel getRunPanel() {
		return runPanel;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public boolean isShowRadar() {
		return showRadar;
	}

	public boolean isTrackRobot() {
		return trackRobot;
	}

	public JFrame getFrame() {
		return frame;
	}

	public ScriptPanel getScriptPanel() {
		return scriptPanel;
	}

	public ScriptPanel getCurrentScriptPanel() {
		return currentScriptPanel;
	}

	public void setCurrentScriptPanel(ScriptPanel currentScriptPanel) {
		this.currentScriptPanel = currentScriptPanel;
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public OpenScriptAction getOpenScriptAction() {
		return openScriptAction;
	}

	public OpenMapAction getOpenMapAction() {
		return openMapAction;
	}

	public SaveMapAsAction getSaveMapAsAction() {
		return saveMapAsAction;
	}

	public StopAction getStopAction() {
		return stopAction;
	}

	public ExecuteAction getExecuteAction() {
		return executeAction;
	}

	public StepAction getStepAction() {
		return stepAction;
	}

	public PauseAction getPauseAction() {
		return pauseAction;
	}

	public ToggleGridAction getToggleGridAction() {
		return toggleGridAction;
	}

	public ToggleRadarAction getToggleRadarAction() {
		return toggleRadarAction;
	}

	public ToggleStatsAction getToggleStatsAction() {
		return toggleStatsAction;
	}

	public ToggleTrackRobotAction getToggleTrackRobotAction() {
		return toggleTrackRobotAction;
	}

	public ZoomInAction getZoomInAction() {
		return zoomInAction;
	}

	public ZoomOutAction getZoomOutAction() {
		return zoomOutAction;
	}

	public ToStartAction getToStartAction() {
		return toStartAction;
	}

	public UndoManager getUndoManager() {
		return undoManager;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * Milliseconds passed to the monitor and VM when a program starts: 0 headless, 1000 otherwise,
	 * unless changed through the setter.
	 */
	public long getExecutionStartDelay() {
		return executionStartDelay;
	}

	public void setExecutionStartDelay(long executionStartDelay) {
		this.executionStartDelay = executionStartDelay;
	}

	public boolean isDoPreprocessing() {
		return doPreprocessing;
	}

	public void setDoPreprocessing(boolean doPreprocessing) {
		this.doPreprocessing = doPreprocessing;
	}

	// ======================================================================

	@Override
	public void windowClosing(WindowEvent e) {
		// Routes the window's close button through exitAction, so the unsaved-script check and the
		// server logout also apply to it.
		exitAction
				.actionPerformed(new ActionEvent(e.getSource(), e.getID(), e.toString()));
	}

	// ComponentListener events ..............................................
	@Override
	public void componentHidden(ComponentEvent e) {
		// Empty
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		// Empty
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Empty
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Empty
	}

	/**
	 * Fixed in the constructor. It decides the frame type, whether the ribbon fields are created,
	 * and whether the toggle actions update ribbon buttons.
	 */
	private boolean useRibbonMenu;

	/**
	 * Alpha mode adds the upload entry to both the file menu and the application menu.
	 */
	private boolean alpha;

	private boolean useSubstance;

	/**
	 * Public flags read from the startup logic. Headless mode skips dialogs, the real monitor, the
	 * start delay and the license check.
	 */
	public boolean headless = false;

	/**
	 * Demo mode uses the small fixed layout and leaves the frame title unchanged when the file
	 * changes.
	 */
	public boolean demo = false;

	/**
	 * Web mode passes the web flag to the FileUtil calls, lists scripts and maps once, and hides
	 * the settings entry.
	 */
	public boolean web = false;

	public boolean local = false;

	/**
	 * Also sets the frame title to the product name followed by the file path, or the name alone
	 * for null; demo mode leaves the title alone.
	 */
	private void setCurrentFile(File file) {
		currentFile = file;
		if (!demo) {
			frame.setTitle("RoboMind" + ((file != null) ? " - " + file.toString() : ""));
		}
	}
	
	
	// The interval the script updates the VM -- invoked by Swing Timer
	private class Update implements ActionListener {

		private long prev;

		public void initTime() {
			prev = System.currentTimeMillis();
		}

		/**
		 * Passes the milliseconds measured since the last tick, about 75 with the default
		 * interval, or more when a tick comes late. Headless runs always pass 1000000, so each
		 * once-per-second tick gives the VM a large fixed step.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			long cur = System.currentTimeMillis();
			long duration = cur - prev;
			update(headless ? 1000000 : duration);

			prev = cur;
		}

		private void update(long deltaT) {
			// World and monitor advance only with a GUI; the VM is updated in both modes.
			if (!headless) {
				world.update(deltaT);
				monitor.update(deltaT);
				monitor.repaint();
			}
			try {
				vm.update(deltaT);
			} catch (Exception e) {
				System.out.println("Controller.Update exception");
				e.printStackTrace();
				// A failing VM update stops execution with event id 0, which StopAction honours
				// even in interactive mode.
				stopAction.actionPerformed(
						new ActionEvent(this, 0, null));
			}
		}
	}

	/**
	 * Check if current script is modified, and ask the user to save if modified
	 * 
	 * @return true if canceled otherwise false
	 */
	public boolean maybeSaveCurrentFile() {
		// Returns true only when the user picks Cancel. Yes saves first, which opens Save As for
		// an untitled script. No, and closing the dialog, both carry on without saving.
		if (scriptPanel.isModified()) {
			int confirm = JOptionPane.showConfirmDialog(frame,
					resourceManager.getLabel("gui.message.ScriptNotSaved"),
					resourceManager.getLabel("common.Warning"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
					resourceManager.getImageIcon("warningDialog"));
			if (confirm == JOptionPane.YES_OPTION) {
				saveAction.actionPerformed(null);
			} else if (confirm == JOptionPane.CANCEL_OPTION) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Base for all actions here. Its key-based constructors fill the standard Action keys from
	 * resource labels, with the key plus "Desc" as the tooltip.
	 */
	public abstract class RoboAction extends AbstractAction {
		public RoboAction() {
			super();
		}

		public RoboAction(String labelKey, String iconKey) {
			this(labelKey, iconKey, null, null);
		}

		public RoboAction(String labelKey, String iconKey, Integer mnemonic) {
			this(labelKey, iconKey, mnemonic, null);
		}

		/**
		 * Copy constructor: it takes name, large icon, description, mnemonic and accelerator from
		 * another action. Used to make the per-file open actions of the ribbon.
		 */
		public RoboAction(RoboAction that) {
			putValue(Action.NAME, that.getValue(Action.NAME));
			putValue(Action.LARGE_ICON_KEY, that
					.getValue(Action.LARGE_ICON_KEY));
			putValue(Action.SHORT_DESCRIPTION, that
					.getValue(Action.SHORT_DESCRIPTION));
			putValue(Action.MNEMONIC_KEY, that
					.getValue(Action.MNEMONIC_KEY));
			putValue(Action.ACCELERATOR_KEY, that
					.getValue(Action.ACCELERATOR_KEY));
		}

		/**
		 * Label-only form that sets no icon.
		 */
		public RoboAction(String labelKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(resourceManager.getLabel(labelKey));
			putValue(Action.SHORT_DESCRIPTION, resourceManager
					.getLabel(labelKey + "Desc"));
			putValue(Action.MNEMONIC_KEY, mnemonic);
			putValue(Action.ACCELERATOR_KEY, accelerator);
		}

		public RoboAction(String labelKey, String iconKey,
				Integer mnemonic, KeyStroke accelerator) {
			super(resourceManager.getLabel(labelKey), resourceManager
					.getImageIcon(iconKey));
			putValue(Action.SHORT_DESCRIPTION, resourceManager
					.getLabel(labelKey + "Desc"));
			putValue(Action.MNEMONIC_KEY, mnemonic);
			putValue(Action.ACCELERATOR_KEY, accelerator);
		}

		/**
		 * Takes literal text, icon and description instead of resource keys.
		 */
		public RoboAction(String text, ImageIcon icon,
				String description, Integer mnemonic, KeyStroke accelerator) {
			super(text, icon);
			putValue(Action.SHORT_DESCRIPTION, description);
			putValue(Action.MNEMONIC_KEY, mnemonic);
			putValue(Action.ACCELERATOR_KEY, accelerator);
		}
	}

	// The action that creates a new script.
	public class NewScriptAction extends RoboAction {

		public NewScriptAction(String labelKey, String iconKey,
				Integer mnemonic, KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {

			// Stops any running program first. Cancel on the save prompt keeps the old script.
			stopAction.actionPerformed(e);
			
			// If script is changed, ask to save
			if (maybeSaveCurrentFile())
				return;

			// Along with the editor, run panel and status bar, the world and monitor are reset,
			// and the title loses its file name.
			setCurrentFile(null);
			scriptPanel.reset();
			runPanel.clearMessages();
			statusBar.setMainLabel(null);
			world.restore();
			monitor.start();
		}
	}

	/**
	 * The action to open a script file into the script window. The actual
	 * function is invoked when actionPerformed is invoked.
	 */
	public class OpenScriptAction extends RoboAction {

		/**
		 * When set, the next actionPerformed opens this file without the chooser. openFile and a
		 * cancelled save prompt clear it again.
		 */
		public File preselectedFile;

		public OpenScriptAction(OpenScriptAction original) {
			super(original);
		}

		public OpenScriptAction(String labelKey, String iconKey,
				Integer mnemonic, KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			// Cancel keeps the script; a dropped file is then not opened by the next Open
			if (maybeSaveCurrentFile()) {
				preselectedFile = null;
				return;
			}

			File file;
			// Cancelling the chooser returns before anything is reset. Once a file is chosen, the
			// editor, status bar, world and monitor are reset before it is read.
			if (preselectedFile != null) {
				file = preselectedFile;
			} else {
				int returnVal = scriptFileChooser.showOpenDialog(frame);
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;
				file = scriptFileChooser.getSelectedFile();
			}

			// Remove the error line and reset the monitor
			runPanel.clearMessages();
			scriptPanel.reset();
			statusBar.setMainLabel(null);
			world.restore();
			monitor.start();

			// Check if file is valid
			if (file != null)
				openFile(file);

		}

		/**
		 * The extension picks the encoding: .robo is read as UTF-8, .irobo as UTF-16, and any
		 * other name raises an IOException that is shown as an open error. Then the file becomes
		 * current, the chooser moves to its folder, undo history is dropped, any run stops, and
		 * the script language is guessed.
		 */
		public void openFile(File file) {
			// Open the file as a string, the compiler will check if
			// it is a valid Robo script
			String script;
			try {

				if (file.getName().toLowerCase().endsWith(".robo"))
					script = FileUtil.readFile(file, "UTF-8", web);
				else if (file.getName().toLowerCase().endsWith(".irobo"))
					script = FileUtil.readFile(file, "UTF-16", web);
				else
					throw (new IOException("Unknown file extension."));

				// Set the text in the script pane
				scriptPanel.setText(script);
				// Cleared after setText so the freshly loaded text counts as saved.
				scriptPanel.setModified(false);

				setCurrentFile(file);
				preselectedFile = null;

				scriptFileChooser
						.setCurrentDirectory(file.getParentFile());

				// Remove all edit operations from the editor
				undoManager.discardAllEdits();

				// Stop just in case the VM was still running
				if (stopAction.isEnabled())
					stopAction.actionPerformed(
							new ActionEvent(this, 0, null));

				// guess the RLD for this file
				RoboCompiler5.preprocess(resourceManager, script);
				// The guess switches the resource manager's script language, and highlighting is
				// then rebuilt for it.
				resourceManager.guessRLD(script);
				// set highlights according to new RLD, overriding other
				// settings
				scriptPanel.updateHighLightPatterns();
			} catch (IOException e1) {
				showError(
						resourceManager.getLabel("gui.message.OpenScriptError"));
				System.err.println("file = " + file);
				e1.printStackTrace();
			}

		}
	}

	/**
	 * The action to open a map file into the map. The actual function is
	 * invoked when actionPerformed is invoked.
	 */
	public class OpenMapAction extends RoboAction {

		public File preselectedFile;

		public OpenMapAction(OpenMapAction original) {
			super(original);
		}

		public OpenMapAction(String labelKey, String iconKey,
				Integer mnemonic, KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Opening a map asks nothing about unsaved script changes. A map that brings an initial
		 * script does, however, replace the editor text.
		 */
		public void actionPerformed(ActionEvent e) {
			File file;
			if (preselectedFile != null) {
				file = preselectedFile;
			} else {
				int returnVal = mapOpenFileChooser.showOpenDialog(frame);
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;
				file = mapOpenFileChooser.getSelectedFile();
			}

			// Stop just in case the VM was still running
			if (stopAction.isEnabled())
				stopAction.actionPerformed(new ActionEvent(
						this, 0, null));

			// A map opened here brings its starter script into the script panel
			if (file != null && openMap(file)
					&& world.getMap().getInitialScript() != null)
				scriptPanel.setText(world.getMap().getInitialScript());
		}

		/**
		 * Try to convert a <code>map</code> to a TileMap. This method handles
		 * JSON, a map string and a file path.
		 * 
		 * @param map
		 * @return the {@link TileMap} or <tt>null</tt> if none
		 */
		public TileMap getTileMap(String map) {
			// Picks the format from the text's shape: optional whitespace then '{' means JSON,
			// text containing a newline is map text, and anything else is a file path. Load errors
			// give null. Since '.' does not match line breaks, JSON spread over several lines goes
			// to the map-text branch.
			if (map == null)
				return null;
			if (map.matches("\\s*\\{.*")) {
				return TileMap.fromJsonString(map);
			} else if (map.contains("\n")) {
				try {
					return resourceManager.loadMap(map);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				try {
					return resourceManager.loadMap(new File(map));
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		/**
		 * Try to load any map format.
		 * 
		 * @param map
		 * @return true if success otherwise false
		 */
		public boolean openAnyMapFormat(String map) {
			// Returns false, without an error dialog, when nothing could be parsed or loaded.
			TileMap tileMap = getTileMap(map);
			if (tileMap == null)
				return false;
			openMap(tileMap);
			return true;
		}

		/**
		 * Loads map text and reports a failure with an error dialog. ExecuteAction uses it for
		 * '#map:def' scripts.
		 */
		public boolean openMap(String smap) {

			try {
				openMap(resourceManager.loadMap(smap));
				return true;
			} catch (IOException e1) {
				showError(
						resourceManager.getLabel("gui.message.OpenMapError"));
				return false;
			}
		}

		public boolean openMap(File file) {
			try {
				openMap(resourceManager.loadMap(file));
				return true;
			} catch (IOException e1) {
				showError(
						resourceManager.getLabel("gui.message.OpenMapError"));
				return false;
			}
		}

		/**
		 * Installs the map in both the world and the monitor, resets them, clears any preselected
		 * file, and turns robot tracking on if it was off.
		 */
		public void openMap(TileMap map) {

			world.setMap(map);
			monitor.setMap(map);
			world.restore();
			monitor.start();

			preselectedFile = null;

			// If the robot wasn't tracked, track it automatically now
			if (!trackRobot) {
				toggleTrackRobotAction.setTracking(true);
			}
		}
	}

	/**
	 * The action to save the current map as a map file or as a Collada model.
	 */
	public class SaveMapAsAction extends RoboAction {

		public File preselectedFile;

		public SaveMapAsAction(String labelKey, String iconKey,
				Integer mnemonic, KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * On approval the selected filter, not the typed name, decides the output. The .dae filter
		 * exports a Collada model of one chosen part; any other filter writes a .map text file in
		 * UTF-8.
		 */
		public void actionPerformed(ActionEvent e) {

			File file;

			int returnVal = mapExportFileChooser.showSaveDialog(frame);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = mapExportFileChooser.getSelectedFile();
				FileFilter fileFilter = mapExportFileChooser.getFileFilter();
				if (fileFilter.getDescription().contains(".dae")) {
					String[] parts = { //
					resourceManager.getLabel("mapexport.whitePaint"), //
							resourceManager.getLabel("mapexport.blackPaint"), //
							resourceManager.getLabel("mapexport.walls") };

					// A null choice means the part dialog was cancelled, and nothing is written.
					String part = (String) JOptionPane.showInputDialog(frame,
							resourceManager.getLabel("mapexport.askParts"),
							resourceManager.getLabel("mapexport.title"),
							JOptionPane.QUESTION_MESSAGE, null, // no custom
																// icon
							parts, // possibilities
							parts[0]);
					if (part != null) {
						// Normalizes the extension: "Level.DAE" becomes "Level.dae", and "Level"
						// becomes "Level.dae".
						if (file.getName().toLowerCase().endsWith(".dae")) {
							String fileName = file.getPath();
							file = new File(fileName.substring(0, fileName
									.length() - 4)
									+ ".dae");
						} else {
							file = new File(file.getPath() + ".dae");
						}
						// The chosen label's position selects the export character: white paint
						// 'w', black paint 'b', walls '#'.
						int ix = ArraysUtil.indexOf(parts, part);
						char[] foregrounds = { 'w', 'b', '#' };
						String collada = new ColladaBitmapExporter().patch(
								world.getMap(), foregrounds[ix]);
						try {
							FileUtil.writeFile(file, collada);
						} catch (IOException e1) {
							showError(resourceManager
									.getLabel("gui.message.SaveMapError"));
						}
					}
				} else {
					// Same normalization for maps: "a.MAP" becomes "a.map", and "a" becomes
					// "a.map".
					if (file.getName().toLowerCase().endsWith(".map")) {
						String fileName = file.getPath();
						file = new File(fileName.substring(0, fileName
								.length() - 4)
								+ ".map");
					} else {
						file = new File(file.getPath() + ".map");
					}

					// First put the text into a string to avoid corruption of
					// the file when it cannot be written
					String text = world.getMap().toMapString();
					try {
						// Save the file with UTF-8 encoding
						BufferedWriter writer = new BufferedWriter(
								new OutputStreamWriter(new FileOutputStream(
										file), "UTF8"));
						writer.write(text);
						writer.close();
					} catch (IOException e1) {
						showError(resourceManager
								.getLabel("gui.message.SaveMapError"));
					}
				}
			}
		}
	}

	/**
	 * The action to save a script file from the script window. The function is
	 * invoked when actionPerformed is invoked.
	 */
	public class SaveAction extends RoboAction {

		public SaveAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Saves to the current file, or hands over to Save As when no file is current.
		 */
		public void actionPerformed(ActionEvent e) {
			if (currentFile != null) {
				// Any file whose name contains "readonly", in any case, is refused.
				if (currentFile.getName().toLowerCase().contains("readonly")) {
					showError(
							resourceManager.getLabel("gui.message.ReadOnlyScriptCannotBeSaved"));
					return;
				}

				String text = scriptPanel.getText();
				try {
					// .robo files are written as UTF-8 and .irobo as UTF-16, as openFile reads them.
					FileUtil.writeFile(currentFile, text, currentFile.getName().toLowerCase().endsWith(".robo") ? "UTF-8" : "UTF-16");
					// Only a successful write clears the modified flag.
					scriptPanel.setModified(false);
				} catch (IOException e1) {
					System.err.println(e1);
					showError(resourceManager
							.getLabel("gui.message.SaveScriptError"));
				}
			} else
				saveAsAction.actionPerformed(e);
		}
	}

	/**
	 * Action to launch plugin log window.
	 */
	public class PluginLogAction extends RoboAction {
		public PluginLogAction(String labelKey, String iconKey, Integer mnemonic,
		        KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			new PluginLogFrame();
		}
	}

	/**
	 * Action to translate the current script to a (new) locale.
	 */
	public class TranslateAction extends RoboAction {
		public TranslateAction(String labelKey, String iconKey, Integer mnemonic,
		        KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Guesses the script's language and lets the user pick source and target, with the target
		 * preselected to English. On OK the text is replaced by its translation, the script
		 * language switches to the target, and highlighting is refreshed.
		 */
		public void actionPerformed(ActionEvent e) {
			String guess = resourceManager.guessRLD(scriptPanel.getText());
			final Locale guessLocale = new Locale(guess);
			final LanguageComboBox fromList = new LanguageComboBox(
					resourceManager.getSupportedRLDLocales(), guessLocale);
			final LanguageComboBox toList = new LanguageComboBox(
					resourceManager.getSupportedRLDLocales(), Locale.ENGLISH);

			JPanel labelPanel = new JPanel(new GridLayout(2, 1, 10, 20));
			labelPanel.add(new JLabel(resourceManager
					.getLabel("translate.TranslateFrom")));
			labelPanel.add(new JLabel(resourceManager
					.getLabel("translate.TranslateTo")));

			JPanel comboPanel = new JPanel(new GridLayout(2, 1, 10, 20));
			comboPanel.add(fromList);
			comboPanel.add(toList);

			JPanel panel = new JPanel(new BorderLayout(10, 10));
			panel.add(labelPanel, BorderLayout.WEST);
			panel.add(comboPanel, BorderLayout.CENTER);
			panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

			// Queued before the modal dialog opens; the dialog's own event loop runs it, so focus
			// lands on the target list once the dialog is shown.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					toList.requestFocus();
				}
			});

			int result = JOptionPane.showConfirmDialog(frame,
					panel, resourceManager
							.getLabel("translate.TranslateTitle"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
					resourceManager.getImageIcon("questionDialog"));
			if (result == JOptionPane.OK_OPTION) {
				String from = fromList.getSelectedLanguage();
				String to = toList.getSelectedLanguage();
				String trans = Translator.translate(scriptPanel
						.getText(), resourceManager.getRLD(from),
						resourceManager.getRLD(to));
				scriptPanel.setText(trans);
				resourceManager.setRLD(to);
				scriptPanel.updateHighLightPatterns();
			}

		}

	}
	
	
	/**
	 * The action to save a script file under a new name. The function is
	 * invoked when actionPerformed is invoked.
	 */
	public class SaveAsAction extends RoboAction {

		public SaveAsAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Always writes an .irobo file in UTF-16: "a.robo" becomes "a.irobo", "a" becomes
		 * "a.irobo", and "a.irobo" is kept as is.
		 */
		public void actionPerformed(ActionEvent e) {
			File file = null;
			int returnVal = scriptFileChooser.showSaveDialog(frame);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = scriptFileChooser.getSelectedFile();
				// Names containing "readonly" are refused before the current file or the title
				// changes.
				if (file.getName().toLowerCase().contains("readonly")) {
					showError(resourceManager
							.getLabel("gui.message.ReadOnlyScriptCannotBeSaved"));
					return;
				} else if (file.getName().toLowerCase().endsWith(".robo")) {
					String fileName = file.getPath();
					file = new File(fileName.substring(0, fileName.length() - 5)
							+ ".irobo");
				} else if (!file.getName().toLowerCase().endsWith(".irobo")) {
					file = new File(file.getPath() + ".irobo");
				}

				// Remember the file
				setCurrentFile(file);
				// The file was made current first, and the writer below opens currentFile.
				String text = scriptPanel.getText();
				try {
					// Save the file by setting UTF16 encoding
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(
									currentFile), "UTF16"));
					writer.write(text);
					writer.close();
					scriptPanel.setModified(false);
				} catch (IOException e1) {
					showError(resourceManager
							.getLabel("gui.message.SaveScriptError"));
				}
			}
		}
	}

	/**
	 * The action to exit the application. The actual function is invoked when
	 * actionPerformed is invoked.
	 */
	public class ExitAction extends RoboAction {

		public ExitAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Exits only if the save prompt was not cancelled. Before exiting, a logout request is
		 * sent when a license is known, and its answer is ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			// If script is changed, ask to save and cancel operation if
			// necessary
			boolean cancel = maybeSaveCurrentFile();

			// If canceled is not pressed, exit
			if (!cancel) {

				// Send a message to the server to reset the user's session:

				License license = resourceManager.getLicense();

				if (license != null) {
					String url = ResourceManager.DESKTOP_LOGOUT_URLS[0] + "?lic="
							+ license.getEncoded() + "&machine="
							+ resourceManager.getMacAddressString();
					WebUtil.getText(url);
				}
				// --------------------------------------
				System.exit(0);
			}
		}
	}

	/**
	 * The action to start the export frame.
	 */
	public class ExportAction extends RoboAction {

		public ExportAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * The first call creates the export window; later calls show, restore and raise it on the
		 * event thread.
		 */
		public void actionPerformed(ActionEvent e) {
			if (exportFrame == null) {
				exportFrame = new ExportFrame();
			} else {
				SwingUtilities.invokeLater(new Runnable() {

					public void run() {
						exportFrame.setVisible(true);
						exportFrame.setExtendedState(JFrame.NORMAL);
						exportFrame.toFront();
					}
				});
			}
		}
	}

	/**
	 * An action to insert a snippet into the editor. If used with a single
	 * String, that string is inserted. If used with a commandId and args, the
	 * associated command is looked up and it is inserted with the proper
	 * arguments.
	 */
	public static class InsertAction extends AbstractAction {
		/**
		 * For literal actions this holds the whole snippet text; otherwise it is the command id
		 * that is resolved when the snippet is inserted.
		 */
		String commandId;
		/**
		 * Text appended after the command name, such as "(1)" or a block; literal actions use an
		 * empty string.
		 */
		String args;
		boolean literal;
		/**
		 * The script language current when a literal snippet was built. The snippet is translated
		 * from it into the current language when inserted.
		 */
		ResourceBundle literalRLD;

		/**
		 * The snippet serves as its own label, so the label stays in the language of construction.
		 */
		public InsertAction(String literal) {
			super(literal);
			commandId = literal;
			this.literal = true;
			args = "";
			literalRLD = getInstance().getResourceManager().getRLD();
		}

		/**
		 * The label is the command's current localized name plus args, e.g. the localized
		 * MoveForward name followed by "(1)".
		 */
		public InsertAction(String commandId, String args) {
			super(getInstance().getResourceManager()
					.getCommandName(commandId) + args);
			this.literal = false;
			this.commandId = commandId;
			this.args = args;
		}

		/**
		 * Literal actions insert their text translated from the RLD they were built in. Command
		 * actions look the localized name up again at insert time. Both use the current RLD.
		 */
		public void actionPerformed(ActionEvent e) {
			String command = literal ? Translator.translate(commandId, literalRLD, getInstance()
					.getResourceManager().getRLD()) : (getInstance()
					.getResourceManager().getCommandName(commandId) + args);
			BasicTextPane textArea = getInstance().scriptPanel
					.getTextArea();
			// Inserts at the caret and adds a line break after the snippet.
			textArea
					.insert(command + "\n", textArea.getCaretPosition());
		}
	}

	/**
	 * Show the Info window.
	 */
	private class InfoAction extends RoboAction {

		public InfoAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);

		}

		public void actionPerformed(ActionEvent e) {
			new InfoFrame();
		}
	}

	/**
	 * Opens an external browser and shows the manual.
	 */
	private class HelpAction extends RoboAction {

		public HelpAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			BrowserLaunch.openURL(resourceManager.getHelpURL());
		}
	}
	
	/**
	 * Opens an external browser and shows the Facebook like page.
	 */
	private class FacebookLikeAction extends RoboAction {

		public FacebookLikeAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			// iconKey is ignored here: the label-only constructor gives this action no icon.
			super(labelKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			BrowserLaunch.openURL(resourceManager.getFacebookLikeURL());
		}
	}

	/**
	 * Placeholder action for script tools; does nothing.
	 */
	public class ToolsAction extends RoboAction {

		public ToolsAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {

		}
	}

	/**
	 * An action to start execution of a script. A paused program is resumed,
	 * a stepping program switches to run mode, else the script is compiled
	 * and started in a new VM. Compilation errors are shown in an error dialog.
	 */
	public class ExecuteAction extends RoboAction {

		public ExecuteAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Runs the editor text with a fresh CountingProfiler attached to the run.
		 */
		public void actionPerformed(ActionEvent e) {
			execute(scriptPanel.getText(), new CountingProfiler());
		}

		public ExecResult execute(String script, ExecutionListener ... executionListeners) {
			return execute(script, null, executionListeners);
		}

		/**
		 * The limit reaches the VM through the options map as a string, so 500 becomes "500".
		 */
		public ExecResult execute(String script, int maxCommandsToExecute, ExecutionListener ... executionListeners) {
			HashMap<String,String> options = new HashMap<String, String>();
			options.put("maxCommandsToExecute", "" + maxCommandsToExecute);
			return execute(script, options, executionListeners);
		}


		public ExecResult execute(
				String script, Map<String,String> options,
				ExecutionListener ... executionListeners) {

			// The buttons switch to the running state first; the map path and the failed-compile
			// path switch them back.
			executeAction.setEnabled(false);
			pauseAction.setEnabled(true);
			stopAction.setEnabled(true);
			toStartAction.setEnabled(false);

			// Close the remote
			if (remoteControl != null) {
				// An open remote control is stopped and closed before a script runs.
				vm.stopExe();
				remoteControl.dispose();
				remoteControl = null;
			}

			// Stays empty on the resume, mode-switch and map paths, which all return a false
			// result.
			RunMessage[] runMessages = {};

			// Continue/resume execution if vm was running
			if (vm.isPaused()) {
				// A paused program continues in run mode, and the editor is locked again.
				vm.resumeExe();
				vm.setCurrentMode(VisualVM.Mode.run);
				monitor.resume();
				scriptPanel.lock();

				// Try switching from Step to Run mode
			} else if (vm.getCurrentMode() == VisualVM.Mode.step) {
				// A program being stepped switches to run mode, and pause becomes available again.
				vm.setCurrentMode(VisualVM.Mode.run);
				pauseAction.setEnabled(true);

			} else {

				// A script with a '#map:def' line defines a map instead of a
				// program
	            Pattern mapdef = Pattern.compile("\\s*# *(?i)map *: *def\\b", Pattern.MULTILINE);
				// The pattern finds '#', optional spaces, then map, ':' and def, case-insensitive
				// for the words, anywhere in the script, e.g. "# MAP : def".
				Matcher m = mapdef.matcher(script);
				// The map path resets world and monitor and loads the script text as a map.
				// Exceptions other than the load error that openMap reports itself go to the run
				// panel.
				if (m.find() && doPreprocessing) {
					executeAction.setEnabled(true);
					pauseAction.setEnabled(false);
					stopAction.setEnabled(false);
					runPanel.clearMessages();
					runPanel.showMessage("#map:def", "Map editing mode." );
					scriptPanel.clearHighlights();
					world.restore();
					monitor.start();
					monitor.resume();
					try {
						openMapAction.openMap(script);
					} catch (Exception ex) {
						runPanel.showError(ex.getMessage(), 1);
					}
				} else {

					// Restrict the RLD guess to the given languages
					if (MapUtil.containsKey(options, "language")) {
						// The language option may be a list such as "['en', 'nl']". Brackets,
						// spaces and quotes are removed, the guess is limited to en and nl, and
						// the result becomes the current locale.
						String lang = options.get("language");
						lang = lang.replaceAll("[\\[\\] '\"]", "");
						lang = resourceManager.guessRLD(script, lang.split(","));
						resourceManager.setCurrentLocale(new Locale(lang));
					} else {
						// Without that option, the language is guessed only when the
						// UseRLDDetection preference is on.
						if (resourceManager.getBooleanPreference("UseRLDDetection")) {
							resourceManager.guessRLD(script);
							scriptPanel.updateHighLightPatterns();
						}
					}

					runPanel.clearMessages();
					scriptPanel.clearHighlights();
					world.restore();

					RoboCompiler5 compiler = new RoboCompiler5(script, false);
                    Robot robot = world.getRobot();
                    // Options can override the robot's start. Otherwise x and y keep the restored
                    // position, while the orientation is set to "n" whenever the option is absent.
                    robot.setX(MapUtil.getInt(options, "robotStartX", robot.getX()));
                    robot.setY(MapUtil.getInt(options, "robotStartY", robot.getY()));
                    robot.setOrientation(MapUtil.get(options, "robotStartOrientation", "n"));

					// Compile the program
					Program program = null;
					// A compile error leaves program null. With a GUI, the exception and its stack
					// are shown in a dialog.
					try {
						program = compiler.compile();
					} catch (Exception compileEx) {
						if (!headless)
							showError(compileEx);
						else {
							showError(compileEx.getMessage());
						}
					}

					if (program != null) {
						// Compiled succesfully

						monitor.start(executionStartDelay);
						monitor.resume();

						// Create a new VM
						vm = new VisualVM(program);
						// The command limit defaults to -1 when the option is absent; the
						// call-stack limit defaults to the new VM's own value.
						vm.setMaxCommandsToExecute(MapUtil.getInt(options, "maxCommandsToExecute", -1));
						vm.setMaxCallStackSize(MapUtil.getInt(options, "maxCallStackSize", vm.getMaxCallStackSize()));
						
						// Each listener observes both the VM and the monitor.
						for(ExecutionListener executionListener : executionListeners) {
							vm.addExecutionListener(executionListener);
							monitor.addExecutionListener(executionListener);
						}
						
						// Lock the ScriptPanel to be safe
						scriptPanel.lock();

						// Execute the program
						vm.startProgram(executionStartDelay);

						// Success returns at once with the messages so far and the compiled
						// level-1 program; the program then runs on timer ticks.
						ExecResult execResult = new ExecResult(
								true, 
								runPanel.getMessages(), 
								null, null, null, null);
						execResult.level1Program = compiler.getLevel1Program();
						return execResult;

					} else {
						// Not compiled successfully, collect the messages
						runMessages = runPanel.getMessages();

						// After a failed compile the monitor restarts without delay and the VM is
						// stopped with id 0, which always applies. Back-to-start is disabled again
						// afterwards, undoing what StopAction enabled.
						monitor.start(0);

						monitor.resume();

						stopAction.actionPerformed(
								new ActionEvent(this, 0, null));
						toStartAction.setEnabled(false);
					}
				}

			}

			return (new ExecResult(false, runMessages, null, null, null, null));
		}
	}

	/**
	 * The action to single step a program.
	 */
	public class StepAction extends RoboAction {

		public StepAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Returns quietly when no VM exists.
		 */
		public void actionPerformed(ActionEvent e) {
			if(vm == null){
				return;
			}
			// A stopped VM gets the script compiled and started in run mode, then is switched to
			// step mode and advanced one step. A paused VM resumes. Otherwise one more step runs.
			// In every case the VM ends in step mode, with execute enabled so the run can
			// continue.
			if (vm.isStopped()) {
				vm.setCurrentMode(VisualVM.Mode.run);
				executeAction.actionPerformed(e);
				vm.setCurrentMode(VisualVM.Mode.step);
				vm.step();
			} else if (vm.isPaused()) {
				vm.resumeExe();
				monitor.resume();
			} else {
				vm.step();
			}

			// Change the state of the execute and pause buttons
			vm.setCurrentMode(VisualVM.Mode.step);
			executeAction.setEnabled(true);
			pauseAction.setEnabled(false);
			stopAction.setEnabled(true);
		}
	}

	/**
	 * The action to pause a program. The action is enabled only when the
	 * program is running.
	 */
	public class PauseAction extends RoboAction {

		public PauseAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Ignored in interactive mode; otherwise the VM and monitor pause, and execute and stop
		 * stay available.
		 */
		public void actionPerformed(ActionEvent e) {

			// Change the state of the execute and pause buttons
			if (!vm.isInteractiveMode()) {
				executeAction.setEnabled(true);
				pauseAction.setEnabled(false);
				stopAction.setEnabled(true);

				vm.pause();
				monitor.pause();
			}
		}
	}

	/**
	 * The action to stop execution of a VM.
	 */
	public class StopAction extends RoboAction {

		public StopAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * In interactive mode only id-0 events stop the VM: timer errors, file and map loading,
		 * failed compiles. Menu, button and accelerator events are then ignored.
		 */
		public void actionPerformed(ActionEvent e) {

			// In interactive mode only events with id 0 stop the VM
			if (!vm.isInteractiveMode() || e.getID() == 0) {
				// Switches to run mode and resumes before stopping, so a paused or stepping VM
				// does not stay in that state.
				vm.setCurrentMode(VisualVM.Mode.run);
				vm.resumeExe();
				monitor.resume();
				vm.stopExe();

				// This special event id keeps the monitor running
				if (e.getID() != -559038801) {
					monitor.stop();
				}

				// Change the state of the execute and pause buttons
				executeAction.setEnabled(true);
				pauseAction.setEnabled(false);
				// Disables itself; execute is enabled and pause disabled, and back-to-start
				// becomes available below.
				setEnabled(false);

				// Unlock the script panel
				if (!headless) {
					scriptPanel.unlock();
				}
				
				// Enable toStartAction
				toStartAction.setEnabled(true);
			}
		}
	}

	/**
	 * An action to reset the system and return everything to the beginning.
	 */
	public class ToStartAction extends RoboAction {

		public ToStartAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super();
			// The button shows only the icon: the name is empty and the label key's text becomes
			// the tooltip.
			putValue(Action.NAME, "");
			putValue(Action.SHORT_DESCRIPTION, resourceManager
					.getLabel(labelKey));
			putValue(Action.LARGE_ICON_KEY, resourceManager
					.getImageIcon(iconKey));
			putValue(Action.MNEMONIC_KEY, mnemonic);
			putValue(Action.ACCELERATOR_KEY, accelerator);
		}

		public void actionPerformed(ActionEvent e) {

			// Stops any run with the incoming event, then resets world, monitor and run panel, and
			// disables itself until the next stop.
			stopAction.actionPerformed(e);

			world.restore();
			monitor.start();
			monitor.resume();
			runPanel.clearMessages();

			toStartAction.setEnabled(false);
		}
	}

	/**
	 * The action to launch a remote control window.
	 */
	public class RemoteControlAction extends RoboAction {

		public RemoteControlAction(String labelKey, String iconKey,
				Integer mnemonic, KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {

			// Only one remote control window exists; later calls restore it and bring it to the
			// front.
			if (remoteControl == null) {
				remoteControl = new RemoteControl();
			} else {
				remoteControl.setExtendedState(JFrame.NORMAL);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						remoteControl.toFront();
					}
				});
			}
		}
	}

	/**
	 * An action to change settings.
	 */
	private class SettingsAction extends RoboAction {

		public SettingsAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			new SettingsPanel();
		}
	}

	/**
	 * An action to search for text in the editor.
	 */
	private class FindAction extends RoboAction {

		public FindAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			scriptPanel.openSearchBar();
		}
	}

	/**
	 * An action to show a replace frame.
	 */
	private class ReplaceAction extends RoboAction {

		public ReplaceAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			new ReplaceFrame();
		}
	}

	/**
	 * An action to find the same word again.
	 */
	private class FindNextAction extends RoboAction {

		public FindNextAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			scriptPanel.findNext();
		}
	}

	/**
	 * An action to toggle the grid.
	 */
	private class ToggleGridAction extends RoboAction {

		public ToggleGridAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		/**
		 * Flips the flag, mirrors it to the check-box item and the ribbon button when they exist,
		 * and finally hands it to the monitor.
		 */
		public void actionPerformed(ActionEvent e) {
			showGrid = !showGrid;
			if (showGridMenuItem != null) {
				showGridMenuItem.setSelected(showGrid);
			}
			if (useRibbonMenu) {
				showGridCommandToggleButtonGroup.setSelected(
						showGridCommandToggleButton, showGrid);
			}
			monitor.setShowGrid(showGrid);
		}
	}

	/**
	 * An action to toggle the radar.
	 */
	private class ToggleRadarAction extends RoboAction {

		public ToggleRadarAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			// Same pattern as the grid toggle, for the radar.
			showRadar = !showRadar;
			if (showRadarMenuItem != null) {
				showRadarMenuItem.setSelected(showRadar);
			}
			if (useRibbonMenu) {
				showRadarCommandToggleButtonGroup.setSelected(
						showRadarCommandToggleButton, showRadar);
			}
			monitor.setShowRadar(showRadar);
		}
	}

	/**
	 * An action to toggle the performance stats.
	 */
	private class ToggleStatsAction extends RoboAction {

		public ToggleStatsAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			// Same pattern as the grid toggle, for the stats display.
			showStats = !showStats;
			if (showStatsMenuItem != null) {
				showStatsMenuItem.setSelected(showStats);
			}
			if (useRibbonMenu) {
				showStatsCommandToggleButtonGroup.setSelected(
						showStatsCommandToggleButton, showStats);
			}
			monitor.setShowStats(showStats);
		}
	}

	/**
	 * An action to toggle the tracking of the robot.
	 */
	public class ToggleTrackRobotAction extends RoboAction {

		public ToggleTrackRobotAction(String labelKey, String iconKey,
				Integer mnemonic, KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}
		
		/**
		 * Sets the tracking state explicitly. OpenMapAction calls it to turn tracking back on for
		 * each new map.
		 */
		public void setTracking(boolean doTrack){
			trackRobot = doTrack;
			if (trackRobotMenuItem != null) {
				trackRobotMenuItem.setSelected(doTrack);
			}
			if (useRibbonMenu) {
				trackRobotCommandToggleButtonGroup.setSelected(
						trackRobotCommandToggleButton, doTrack);
			}
			monitor.setTrackRobot(doTrack);
		}

		public void actionPerformed(ActionEvent e) {
			trackRobot = !trackRobot;
			setTracking(trackRobot);
		}
	}

	/**
	 * An action to zoom in on the robot.
	 */
	public class ZoomInAction extends RoboAction {

		public ZoomInAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			monitor.zoomIn();
		}
	}

	/**
	 * An action to zoom out of the robot.
	 */
	public class ZoomOutAction extends RoboAction {

		public ZoomOutAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			monitor.zoomOut();
		}
	}

	/**
	 * An action to store a snapshot of the monitor to disk.
	 */
	private class ScreenDumpAction extends RoboAction {

		public ScreenDumpAction(String labelKey, String iconKey,
				Integer mnemonic, KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			// Writes the monitor's snapshot through the resource manager. The path goes to the run
			// panel as a message, or as an error when the file does not exist afterwards.
			File dest = resourceManager.saveSnapShot(monitor.createSnapShot());
			if (!dest.exists()) {
				runPanel.showError("error: " + dest.getAbsolutePath(), -1);
			} else {
				runPanel.showMessage(dest.getAbsolutePath());
			}
		}
	}

	/**
	 * An action to open the product website.
	 */
	private class WWWAction extends RoboAction {

		public WWWAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			BrowserLaunch.openURL("http://www.product-site.example");
		}
	}

	/**
	 * An action to open the Map Editor.
	 */
	private class MapEditorAction extends RoboAction {

		public MapEditorAction(String labelKey, String iconKey, 
				               Integer mnemonic, KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			BrowserLaunch.openURL(resourceManager.getMapEditorURL());
		}
	}
	
	/**
	 * An action to print a file.
	 */
	private class PrintAction extends RoboAction {

		/**
		 * Always false, so printing runs through run() on the calling thread instead of a worker
		 * thread.
		 */
		private boolean background = false;

		public PrintAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			PrintingTask task = new PrintingTask();
			if (background) {
				task.execute();
			} else {
				// SwingWorker.run calls doInBackground on this thread and afterwards schedules
				// done on the event thread.
				task.run();
			}
		}

		/**
		 * A worker used to print the current script.
		 */
		private class PrintingTask extends SwingWorker<Object, Object> {
			/**
			 * The header format.
			 */
			private final MessageFormat headerFormat;

			/**
			 * The footer format.
			 */
			private final MessageFormat footerFormat;

			/**
			 * Whether or not to show the print dialog.
			 */
			private final boolean interactive;

			/**
			 * Any print attributes.
			 */
			private PrintRequestAttributeSet attributes;

			/**
			 * The status of the printing process.
			 */
			private volatile boolean complete = false;

			/**
			 * The result string of the printing process.
			 */
			private volatile String message;
			
			/**
			 * The original color.
			 */
			private Color orgColor;
			/**
			 * Constructor.
			 */
			public PrintingTask() {
				// The job name and the page header are the current file's name, or a fixed default
				// name for an untitled script.
				String name = (currentFile != null) ? currentFile.getName() : "RoboMind Script";
				attributes = new HashPrintRequestAttributeSet();
				attributes.add(new JobName(name, null));

				headerFormat = new MessageFormat(name);
				footerFormat = null;
				interactive = true;
				
				// The normal text colour is kept so that done can restore the highlighting after
				// printing.
				orgColor = scriptPanel.getTextColor();
			}

			/**
			 * Invoked in printing thread.
			 */
			protected Object doInBackground() {
				try {
					// Highlighting is lightened by 30 luminance steps, then the print dialog is
					// shown and the script is printed with the header and no footer.
					scriptPanel.updateHighLightPatterns(ColorUtil.adjustLuminance(orgColor, 30));
					complete = scriptPanel.getTextArea().print(headerFormat,
							footerFormat, true, null, attributes, interactive);
					message = "Printing " + (complete ? "complete" : "canceled");
				} catch (PrinterException ex) {
					message = "Sorry, a printer error occurred";
				} catch (SecurityException ex) {
					message = "Sorry, cannot access the printer due to security reasons";
				}
				
				return null;
			}
			
			@Override
			protected void done(){
				// Restores the on-screen highlighting whether printing completed, was cancelled or
				// failed.
				scriptPanel.updateHighLightPatterns(orgColor);
			}
		}

	}

	/**
	 * An action to upload scripts.
	 */
	public class UploadAction extends RoboAction {

		public UploadAction(String labelKey, String iconKey, Integer mnemonic,
				KeyStroke accelerator) {
			super(labelKey, iconKey, mnemonic, accelerator);
		}

		public void actionPerformed(ActionEvent e) {
			BrowserLaunch.openURL("");
		}
	}
	
}
