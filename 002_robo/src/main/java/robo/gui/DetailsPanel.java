package robo.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A panel showing a given component with initially made invisible. The details can be made visible again
 * if the specific button on the top of the panel is clicked. After each toggle, the parent frame
 * is repacked.
 */
public class DetailsPanel extends JPanel implements ActionListener {
	private String openDetails;
	private String closeDetails;
	private JComponent detailComponent;
	private JFrame parentFrame;
	
	private JButton detailButton;	
	
	/**
	 * 
	 * @param parentFrame Frame in which this panel is embedded, used to repack()
	 * @param detailComponent the component which contains the details
	 */
	public DetailsPanel(JFrame parentFrame, JComponent detailComponent) {
		// These are the default captions. "Details >>" is shown while the details are hidden.
		this(parentFrame, "Details >>", "<< Details", detailComponent);
	}
	
	/**
	 * 
	 * @param parentFrame Frame in which this panel is embedded, used to repack()
	 * @param openDetails caption of button to open the detail panel
	 * @param closeDetails caption of button to close the detail panel
	 * @param detailComponent the component which contains the details
	 */
	public DetailsPanel(JFrame parentFrame, String openDetails, String closeDetails, JComponent detailComponent) {
		this.parentFrame = parentFrame;
	    this.openDetails = openDetails;
	    this.closeDetails = closeDetails;
		this.detailComponent = detailComponent;
		
		detailButton = new JButton(this.openDetails);
		detailButton.addActionListener(this);
		
		setLayout(new BorderLayout (10, 10));
	    JPanel buttonPanel = new JPanel (new FlowLayout(FlowLayout.RIGHT));
	    buttonPanel.add(detailButton);
	    
	    add(buttonPanel, BorderLayout.NORTH);
	    add(detailComponent, BorderLayout.CENTER);	
	    // Hidden at the start, which matches the open caption set on the button above.
	    detailComponent.setVisible(false);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == detailButton) {
			if (detailComponent.isVisible()) {
				detailComponent.setVisible(false);
				detailButton.setText(openDetails);
				// pack() resizes the frame to the new preferred size, so it shrinks or grows with
				// the details.
				parentFrame.pack();
			} else {
				detailComponent.setVisible(true);
				detailButton.setText(closeDetails);
				parentFrame.pack();				
			}			
		}
	}

	/**
	 * Acts only when the state changes, so calling with the current state neither relabels nor
	 * repacks.
	 */
	public void setDetailsVisible(boolean visible) {
		if (detailComponent.isVisible() && !visible) {
			detailComponent.setVisible(false);
			detailButton.setText(openDetails);
			parentFrame.pack();
		} else if (!detailComponent.isVisible() && visible) {
			detailComponent.setVisible(true);
			detailButton.setText(closeDetails);
			parentFrame.pack();				
		}
	}
}
