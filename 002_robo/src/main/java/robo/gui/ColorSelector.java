package robo.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import robo.Controller;
import robo.ResourceManager;

/**
 * A combination component consisting of a JButton and a ColorPanel which shows the currently
 * set color. If the JButton is clicked, a color selection dialog opens. After the dialog is closed,
 * the current color is changed to the new value and ActionPerformed() is called.
 */
public class ColorSelector extends JPanel implements ActionListener {
	private Color currentColor;
	private JButton chooseButton;
	private ColorPanel colorPanel;
	private ActionListener listener;
	private String title;
	
    private ResourceManager rm = Controller.getInstance().getResourceManager();
		
	public ColorSelector(ActionListener listener, Color currentColor) {
		this.currentColor = currentColor;
		this.listener = listener;
		
		chooseButton = new JButton(rm.getImageIcon("color"));
		chooseButton.addActionListener(this);
		
		colorPanel = new ColorPanel();
		
		setLayout(new GridLayout(1, 2));
		add(colorPanel);
		add(chooseButton);
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == chooseButton) {
	        // showDialog() returns null when the dialog is cancelled. In that case the color stays
	        // and the listener is not told.
	        Color c = JColorChooser.showDialog(chooseButton, rm.getLabel("settings.ScriptPanel") + " - " +  rm.getLabel("settings.ScriptTextColor"), currentColor);
	        
	        if (c != null) {
	        	currentColor = c;
	        	// The listener receives the button's event, so its source is chooseButton, not
	        	// this panel.
	        	listener.actionPerformed(e);
	        }
	        
	        // Repaints even on cancel.
	        colorPanel.repaint();
		} 
	}
	
	public JButton getChooseButton() {
		return chooseButton;
	}
	
	public Color getCurrentColor() {
		return currentColor;
	}

	public void setCurrentColor(Color currentColor) {
		// Unlike the dialog path, this does not notify the listener.
		this.currentColor = currentColor;
		colorPanel.repaint();
	}

	/**
	 * Shows the currently set color inside a lowered rectangle.
	 */
	class ColorPanel extends JPanel {		
		public ColorPanel() {
            setBorder(BorderFactory.createLoweredBevelBorder());
		}
		
	    public void paintComponent(Graphics g) {
	        // The whole area is filled. Swing paints the lowered border after paintComponent(), so
	        // it stays visible on top.
	        g.setColor(currentColor);
	        g.fillRect(0, 0, getWidth(), getHeight());
	    }
	}	
}
