/*
 * Builds a small startup menu window whose title, button count, labels, tooltips and commands all
 * come from a properties file picked by the default locale's language. Each button hands its
 * configured command string to CommandUtil.exec when clicked. main constructs the frame first,
 * then on the Swing event thread installs the Substance look and feel, shows the window and
 * refreshes its components. Any failure to load the properties file or set the look and feel shows
 * an error dialog and exits with status 1.
 */
package robo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import robo.gui.ImageStretchPanel;
import robo.util.CommandUtil;
import robo.util.UsabilityUtil;
import robo.util.collection.ArraysUtil;

public class Start extends JFrame {

   private ResourceBundle resourceBundle;
   private JRadioButton usbButton;
   private JRadioButton pcButton;
   /**
    * Only these language codes have their own properties file; any other locale falls back to the
    * plain file.
    */
   private static String[] additionalLangs = { "nl" };

   public Start() {
      System.out.println( "RoboMind Startup menu" );
      System.out.println( ApplicationInfo.VERSION_LONG );
      System.out.println( "System.getProperty(\"os.name\") = " + System.getProperty( "os.name" ) );
      Locale locale = Locale.getDefault();
      // For a Dutch locale, lang becomes "_nl" and the file read is misc/Start_nl.properties; for
      // any other language it is misc/Start.properties.
      String lang = ArraysUtil.contains( additionalLangs, locale.getLanguage() ) ?
         "_" + locale.getLanguage() : "";
      try ( FileReader reader = new FileReader( "misc/Start" + lang + ".properties" ) ) {
         resourceBundle = new PropertyResourceBundle( reader );
      }
      catch( IOException e ) {
         showError( e.getMessage() );
         System.exit(1);
      }
      // nButtons must parse as an int, and for each i from 0 to n-1 the keys label i, description
      // i and exec i must exist, or getString throws MissingResourceException.
      int n = Integer.parseInt( resourceBundle.getString( "nButtons" ) );
      setTitle( resourceBundle.getString( "title" ) );
      setSize( 400, 500 );
      setResizable( false );
      setDefaultCloseOperation( EXIT_ON_CLOSE );
      setIconImage( (new ImageIcon( "gfx/app/ico32.png" )).getImage() );
      
      Container contentPane = getContentPane();
      contentPane.setLayout( new BorderLayout() );
      contentPane.add( new ImageStretchPanel( "gfx/app/RoboStartHeader.png", false ),
            BorderLayout.NORTH );
      contentPane.setBackground( Color.white );      
      JPanel buttonPanel = new JPanel();
      BoxLayout layout = new BoxLayout( buttonPanel, BoxLayout.PAGE_AXIS );
      buttonPanel.setLayout( layout );
      buttonPanel.setBackground( Color.WHITE );
      // One 10x15 spacer goes above the first button and another after each button, so n buttons
      // produce n+1 spacers.
      Dimension space = new Dimension( 10, 15 );
      buttonPanel.add( Box.createRigidArea( space ) );
      for( int i = 0; i < n; i++ ) {
         JButton button = new JButton();
         button.setText( resourceBundle.getString( "label" + i ) );
         button.setToolTipText( resourceBundle.getString( "description" + i ) );
         // Copied into a final local so the anonymous listener below can capture this button's own
         // command.
         final String command = resourceBundle.getString( "exec" + i );
         Dimension size = new Dimension( 300, 35 );
         button.setMinimumSize( size );
         button.setMaximumSize( size );
         button.setPreferredSize( size );
         // An alignment of 0.5 centres the fixed 300x35 button in the vertical BoxLayout column.
         button.setAlignmentX( (float) 0.5 );
         button.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
               CommandUtil.exec( new String[] { command } );
               System.out.println( "command = " + command );
            }
         });
         buttonPanel.add(button);
         buttonPanel.add( Box.createRigidArea( space ) );
      }
      JLabel wwwLabel = new JLabel( "<html><font color=\"#666666\"><a href=\"" +
          ApplicationInfo.WEB_URL + "\">" + "Example-site.example" + "</a></font></html>" );
      wwwLabel.setHorizontalAlignment(SwingConstants.CENTER);
      wwwLabel.setVerticalAlignment(SwingConstants.CENTER);
      wwwLabel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
      UsabilityUtil.makeLinkable( wwwLabel );
      wwwLabel.setBackground( Color.WHITE );
      contentPane.add( wwwLabel, BorderLayout.SOUTH );
      JScrollPane jScrollPane = new JScrollPane( buttonPanel );
      jScrollPane.setBorder( BorderFactory.createEmptyBorder() );
      contentPane.add( jScrollPane, BorderLayout.CENTER );
      setLocationRelativeTo(null);
      // Queued on the event thread; it waits half a second there before bringing the window to the
      // front.
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            try { Thread.sleep(500); } catch( InterruptedException e ) { }
            toFront();
         }
      });
   }

   /**
    * Looks the key up in the loaded bundle and returns defaultValue when the key is missing; for
    * example, an absent key "x" with default "y" yields "y".
    */
   public String getOptionOrDefault( String key, String defaultValue ) {
      String val;
      try {
         val = resourceBundle.getString( key );
      }
      catch( MissingResourceException e ) {
         val = null;
      }
      return val == null ? defaultValue : val;
   }

   /**
    * Shows a modal error dialog with the literal title "common.Error", then ends the JVM with
    * status 1, so callers never continue after it.
    */
   public static void showError( String message ) {
      JOptionPane.showMessageDialog(null, new JLabel(message), "common.Error", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
   }
   
   public static void main( String args[] ) {
      // The frame and its components are built on the calling thread, before any look and feel is
      // installed.
      final Start start = new Start();
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            try {
               UIManager.setLookAndFeel( "org.pushingpixels.substance.api.skin.SubstanceGeminiLookAndFeel" );
            } catch( Exception e ) {
               showError(e.getMessage());
            }
            UIManager.put( "substancelaf.addWidgets", Boolean.TRUE );
            UIManager.put( "substancelaf.watermark.visible", Boolean.FALSE );
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
            UIManager.put( "substancelaf.colorizationFactor", 1.0 );
            start.setVisible( true );
            // The components already exist under the old look and feel, so their UI delegates are
            // refreshed here to take on the Substance look and feel.
            SwingUtilities.updateComponentTreeUI( start );
         }
      });
   }
}
