package robo.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import robo.Controller;
import robo.ResourceManager;
import robo.util.UsabilityUtil;

/**
 * a small semi-transparent notification popup window for showing bubble-help style messages
 * with a heading, an icon and a close button.
 *
 */
public class NotificationPopup extends Window {
  /** locations where such notification messages are possible */
  public static enum Location { SCREEN_BOTTOM_RIGHT, WINDOW_TOP_RIGHT };
  /** location of popup notification message */
  private Location location = Location.WINDOW_TOP_RIGHT;
  /** panel which is added to window */
  private JPanel content;
  /** keeps the popup pinned to its owner until the popup is closed */
  private ComponentAdapter ownerListener;

  /**
   * @param owner the parent JFrame window
   */
  public NotificationPopup(final JFrame owner) {
    // Default popup: shows the license info under a bold "License" heading with the certificate
    // icon, and the white font tag keeps the text readable on the dark background.
    this(owner,
        Controller.getInstance().getResourceManager().getImageIcon("32.certificate"),
        "<html><b>License</b></html>" ,
        "<html><font color=\"#ffffff\">" + Controller.getInstance().getResourceManager().getLicenseInfo());
  }

  /**
   * @param icon the icon to show
   * @param header the heading text
   * @param message the plain/HTML notification message
   * @param owner the parent JFrame window
   */
  public NotificationPopup(final JFrame owner, final ImageIcon icon, final String header, final String message) {
    super(owner);

    ResourceManager resourceManager = Controller.getInstance().getResourceManager();

    setSize(350, 90);

    content = new JPanel();
    content.setLayout(new GridBagLayout());
    // Grid layout: row 0 holds the heading in column 0 and the close button in column 1, and row 1
    // holds the message in column 0. The heading takes all spare space.
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.insets = new Insets(2, 5, 2, 5);
    constraints.fill = GridBagConstraints.BOTH;
    JLabel headingLabel = new JLabel(header);
    headingLabel.setForeground(Color.WHITE);
    headingLabel.setIcon(icon);
    headingLabel.setOpaque(false);
    content.add(headingLabel, constraints);
    constraints.gridx++;
    // The close button gets no spare space and sits at the top of its cell.
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.NORTH;
    JButton closeButton = new JButton(resourceManager.getImageIcon("close"));
    closeButton.setMargin(new Insets(1,4,1,4));
    // Not focusable, borderless and with no filled area, so only the icon shows and clicking it
    // does not take focus.
    closeButton.setFocusable(false);
    closeButton.setBorderPainted(false);
    closeButton.setContentAreaFilled(false);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        owner.removeComponentListener(ownerListener);
        NotificationPopup.this.dispose(); // close popup
      }
    });
    content.add(closeButton, constraints);
    constraints.gridx = 0;
    constraints.gridy = constraints.gridy + 1;
    constraints.weightx = 1;
    constraints.weighty = 1;
    // The wider left inset indents the message under the heading.
    constraints.insets = new Insets(5, 10, 5, 5);
    constraints.fill = GridBagConstraints.BOTH;
    JLabel messageLabel = new JLabel(message);
    messageLabel.setForeground(Color.WHITE);
    UsabilityUtil.makeLinkable(messageLabel);
    content.add(messageLabel, constraints);

    add(content);
    // Must run before the location is set, because the position uses getWidth().
    pack(); // pack to calculate preferred height and width

    if(location == Location.SCREEN_BOTTOM_RIGHT) { // set the location of the window
      final Dimension scrSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
      Insets toolHeight = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
      setLocation(scrSize.width - getWidth(), scrSize.height - toolHeight.bottom - getHeight());
    } else if(location == Location.WINDOW_TOP_RIGHT) {
      if(Controller.getInstance().isGuiLeftToRight()) {
        // The popup's right edge sits 10 px inside the owner's right edge and 60 px below its top.
        // For example, an owner at x 100 with width 800 and a popup 300 wide gives x = 800 + 100 -
        // 300 - 10 = 590.
        setLocation(owner.getWidth()+owner.getX()-getWidth()-10, owner.getY()+60);
        // Keeps the popup pinned to the owner whenever the owner is moved or resized, using the
        // popup's current width.
        owner.addComponentListener(ownerListener = new ComponentAdapter() {
          @Override
          public void componentResized(ComponentEvent e) {
            setLocation(owner.getWidth()+owner.getX()-NotificationPopup.this.getWidth()-10, owner.getY()+60);
          }
          @Override
          public void componentMoved(ComponentEvent e) {
            setLocation(owner.getWidth()+owner.getX()-NotificationPopup.this.getWidth()-10, owner.getY()+60);
          }
        });
      } else {
        // In right-to-left layout the popup is pinned 10 px from the owner's left edge instead.
        setLocation(owner.getX()+10, owner.getY()+60);
        owner.addComponentListener(ownerListener = new ComponentAdapter() {
          @Override
          public void componentResized(ComponentEvent e) {
            setLocation(owner.getX()+10, owner.getY()+60);
          }
          @Override
          public void componentMoved(ComponentEvent e) {
            setLocation(owner.getX()+10, owner.getY()+60);
          }
        });
      }
    }


    // The black background plus 0.7 opacity gives the dark translucent look, and the labels are
    // white for contrast.
    content.setBackground(new Color(0.0f, 0.0f, 0.0f)); // set the background of the content
    setOpacity(0.7f); // make it transparent
  }

  @Override
  public void setVisible(final boolean b) {
    // The content is laid out and redrawn again after every show or hide.
    super.setVisible(b);
    content.revalidate();
    content.repaint();
  }
}
