package robo.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JWindow;

import robo.ApplicationInfo;
import robo.Controller;

/**
 * This class takes an image as a resource and displays it for a couple of seconds.
 */

public class SplashScreen extends MouseAdapter {

	private JWindow window;
	private Thread t;
	/**
	 * The instance that is registered as the window's mouse listener from inside the inner thread
	 * class.
	 */
	private SplashScreen thisSplash = this;
	private Image image;

	/**
	 * Creates a splashscreen showing the splash image with the owner's name and version text.
	 */
	public SplashScreen(String owner, GraphicsConfiguration gc) {
		Image splash = Controller.getInstance().getResourceManager().getSplashImage();
		BufferedImage barebone = gc.createCompatibleImage(400, 300, BufferedImage.OPAQUE);
		Graphics2D bbg = (Graphics2D) barebone.getGraphics();
		bbg.drawImage(splash, 0, 0, null);
		bbg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		bbg.setPaint(Color.WHITE);
		Font ownerFont = new Font("Arial", Font.BOLD, 15);
		FontMetrics metrics = bbg.getFontMetrics(ownerFont);
		bbg.setFont(ownerFont);
		int strW = metrics.stringWidth(owner);
		// Right-aligns the owner name with a 20-pixel margin: a 100-pixel-wide name starts at x =
		// 400 − 100 − 20 = 280, with its baseline at y = 25.
		bbg.drawString(owner, 400 - strW - 20, 25);
		bbg.setFont(new Font("Arial", Font.BOLD, 14));
		bbg.setPaint(Color.DARK_GRAY);
		bbg.drawString(ApplicationInfo.VERSION_LONG, 30, 250);
		bbg.setFont(new Font("Arial", Font.PLAIN, 11));
		bbg.drawString("Sample Works", 30, 270);
		bbg.drawString(ApplicationInfo.COPYRIGHT, 30, 285);

		image = barebone;
		t = this.new Splash();
		t.start();
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Interrupting the thread wakes it from its three-second sleep, so the finally block
		// closes the window at once.
		t.interrupt();
	}

	private class Splash extends Thread {
		public void run() {
			window = new JWindow() {
				
				@Override
				public void paint(Graphics g) {
					// Paints only the prepared image, which covers the full 400×300 window.
					g.drawImage(image, 0, 0, null);
				}
				
				
			};
			window.setSize(400, 300);
			window.addMouseListener(thisSplash);
			window.setAlwaysOnTop(true);
			Controller.center(window);
			// Whether the sleep ends normally, is interrupted or a NullPointerException is thrown,
			// the finally block disposes the window.
			try {
				window.setVisible(true);
				sleep(3000);
			} catch (NullPointerException e) {
			} catch (InterruptedException e) {
			} finally {
				window.dispose();
			}
		}
	}
}
