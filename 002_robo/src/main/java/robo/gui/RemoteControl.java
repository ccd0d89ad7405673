package robo.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import robo.Controller;
import robo.ResourceManager;
import robo.script.Variables;
import robo.script.VisualVM;
import robo.script.command.Command;
import robo.script.command.GripperGetCommand;
import robo.script.command.GripperPutCommand;
import robo.script.command.MoveBackwardCommand;
import robo.script.command.MoveForwardCommand;
import robo.script.command.PaintBlack;
import robo.script.command.PaintWhite;
import robo.script.command.RotateLeftCommand;
import robo.script.command.RotateRightCommand;
import robo.script.command.StopPaint;
import robo.util.UsabilityUtil;

/**
 * this class implements a remote control window whose buttons append move, paint and gripper
 * commands to a separate vm
 * 
 */
public class RemoteControl extends JFrame implements ActionListener, WindowListener {
	/** reference to controller */
	private Controller controller = Controller.getInstance();

	/** ScriptPanel for displaying the executed command sequence */
	private ScriptPanel scriptPanel;
	
	/** buttons in remote control */
	private transient JButton toStartButton, backwardButton, forwardButton, leftButton, rightButton, paintWhiteButton, paintBlackButton, stopPaintButton, gripperGetButton, gripperPutButton;

	// declare commands that are inserted by the remote control
	/** command for forward button */
	private Command forwardCmd;
	/** command for backward button */
	private Command backwardCmd;
	/** command for left button */
	private Command leftCmd;
	/** command for right button */
	private Command rightCmd;
	/** command for paint white button */
	private Command paintWhiteCmd;
	/** command for paint black button */
	private Command paintBlackCmd;
	/** command for stop paint button */
	private Command stopPaintCmd;
	/** command for gripper get button */
	private Command gripperGetCmd;
	/** command for gripper put button */
	private Command gripperPutCmd;
	/** vm to which the remote control commands are appended */
	private VisualVM vm;

	/**
	 * create new remote control
	 */
	public RemoteControl() {
		ResourceManager resourceManager = controller.getResourceManager();
		// Demo mode uses a smaller window and keeps the default location.
		if (controller.demo==true) 
			setSize(230, 380);
		else {
			setSize(270, 400);
			setLocation(80, 180);
		}
		setIconImage(resourceManager.getApplicationImage("ico32"));
		setTitle(resourceManager.getLabel("remoteControl.RcTitle"));
		// Keeps the remote control above other windows while it is in use.
		setAlwaysOnTop(true);
		// create buttons with correct icons
		toStartButton = new JButton(resourceManager.getImageIcon("rcToStart"));
		forwardButton = new JButton(resourceManager.getImageIcon("rcForward"));
		backwardButton = new JButton( resourceManager.getImageIcon("rcBackward"));
		leftButton = new JButton(resourceManager.getImageIcon("rcLeft"));
		rightButton = new JButton(resourceManager.getImageIcon("rcRight"));
		paintWhiteButton = new JButton(resourceManager.getImageIcon("rcPaintWhite"));
		paintBlackButton = new JButton(resourceManager.getImageIcon("rcPaintBlack"));
		stopPaintButton = new JButton(resourceManager.getImageIcon("rcStopPaint"));
		gripperGetButton = new JButton(resourceManager.getImageIcon("rcGripperGet"));
		gripperPutButton = new JButton(resourceManager.getImageIcon("rcGripperPut"));

		// create commands linked to buttons, with instruction counter -1
		forwardCmd = new MoveForwardCommand(-1, Variables.iVar(null, 1));
		// Each command object is created once and appended again on every press. The tooltips
		// below show the same text that is written to the script panel.
		backwardCmd = new MoveBackwardCommand(-1, Variables.iVar(null, 1));
		leftCmd = new RotateLeftCommand(-1);
		rightCmd = new RotateRightCommand(-1);
		paintWhiteCmd = new PaintWhite(-1);
		paintBlackCmd = new PaintBlack(-1);
		stopPaintCmd = new StopPaint(-1);
		gripperGetCmd = new GripperGetCommand(-1);
		gripperPutCmd = new GripperPutCommand(-1);

		// add action listeners to buttons and add tooltip
		toStartButton.addActionListener(this);
		toStartButton.setToolTipText(resourceManager.getLabel("remoteControl.RcResetWorld"));
		forwardButton.addActionListener(this);
		forwardButton.setToolTipText(forwardCmd.toString());
		backwardButton.addActionListener(this);
		backwardButton.setToolTipText(backwardCmd.toString());
		leftButton.addActionListener(this);
		leftButton.setToolTipText(leftCmd.toString());
		rightButton.addActionListener(this);
		rightButton.setToolTipText(rightCmd.toString());
		paintWhiteButton.addActionListener(this);
		paintWhiteButton.setToolTipText(paintWhiteCmd.toString());
		paintBlackButton.addActionListener(this);
		paintBlackButton.setToolTipText(paintBlackCmd.toString());
		stopPaintButton.addActionListener(this);
		stopPaintButton.setToolTipText(stopPaintCmd.toString());
		gripperGetButton.addActionListener(this);
		gripperGetButton.setToolTipText(gripperGetCmd.toString());
		gripperPutButton.addActionListener(this);
		gripperPutButton.setToolTipText(gripperPutCmd.toString());
		
		// add all components to the panel
		JPanel moveControls = new JPanel(new GridLayout(3,3));
		// In the 3x3 grid, empty labels fill the corners so the arrows form a cross around the
		// reset button.
		moveControls.add(new JLabel());
		moveControls.add(forwardButton);
		moveControls.add(new JLabel());
		moveControls.add(leftButton);
		moveControls.add(toStartButton);
		moveControls.add(rightButton);
		moveControls.add(new JLabel());
		moveControls.add(backwardButton);
		moveControls.add(new JLabel());
		moveControls.setBorder(BorderFactory.createEmptyBorder(5, 30, 5, 30)); 
		
		// With a non-zero row count, GridLayout derives the column count from the components, so
		// the five buttons share one row.
		JPanel otherControls = new JPanel(new GridLayout(1,6));
		otherControls.add(paintWhiteButton);
		otherControls.add(paintBlackButton);
		otherControls.add(stopPaintButton);
		otherControls.add(gripperGetButton);
		otherControls.add(gripperPutButton);
		otherControls.setComponentOrientation(Controller.getInstance().getComponentOrientation());
                
		JPanel controls = new JPanel(new BorderLayout(0,10));
		controls.add(moveControls, BorderLayout.CENTER);
		controls.add(otherControls, BorderLayout.SOUTH);

		// new scriptpanel to show all commands that were executed
		scriptPanel = new ScriptPanel(false);
		scriptPanel.applyComponentOrientation(Controller.getInstance().getComponentOrientation());
		
		// lock scriptpanel (no modifications possible)
		scriptPanel.lock();
		// Removes the text area's tooltip in this locked view.
		scriptPanel.getTextArea().setToolTipText(null);

		// add components
		Container container = getContentPane();
		container.setLayout(new BorderLayout(10, 20));
		container.add(controls, BorderLayout.NORTH);
		container.add(scriptPanel, BorderLayout.CENTER);

		// add key bindings for keyboard control of the buttons
		setFocusable(true);
		// Bindings sit on the root pane for WHEN_IN_FOCUSED_WINDOW, so the keys work whichever
		// component in the window has focus.
		addKey(KeyEvent.VK_UP, forwardButton);
		addKey(KeyEvent.VK_DOWN, backwardButton);
		addKey(KeyEvent.VK_LEFT, leftButton);
		addKey(KeyEvent.VK_RIGHT, rightButton);
		addKey(KeyEvent.VK_1, paintWhiteButton);
		addKey(KeyEvent.VK_2, paintBlackButton);
		addKey(KeyEvent.VK_3, stopPaintButton);
		addKey(KeyEvent.VK_4, gripperGetButton);
		addKey(KeyEvent.VK_5, gripperPutButton);
		addKey(KeyEvent.VK_ENTER, toStartButton);
		
		// add support for escape key
		UsabilityUtil.makeEscapable(this);

		// make visible
		setVisible(true);

		// stop any explicitly started running vm
		VisualVM currentVM = controller.getVirtualMachine();
		// A paused or running vm is stopped first. Then the monitor is resumed, updated with that
		// vm's wait, the world is restored and the monitor restarted, all before the remote
		// control vm takes over.
		if (currentVM.isPaused() || currentVM.isRunning()) {
			controller.getStopAction().actionPerformed(new ActionEvent(this, 0, null));
			controller.getMonitor().resume();
			controller.getMonitor().update(currentVM.getWait());
			controller.getWorld().restore();
			controller.getMonitor().start();
		}

		// create a new vm for the remote control
		vm = new VisualVM();
		controller.setVirtualMachine(vm);
		
		// add a window listener to detect window closing event
		this.addWindowListener(this);
	}

	/**
	 * what is to be done when a button is pressed
	 */
	public void actionPerformed(ActionEvent e) {
		// switch to remote control vm
		if (controller.getVirtualMachine() != vm) {
			// stop current vm 
			controller.getStopAction().actionPerformed(new ActionEvent(this, 0, null));

			// reset and start monitor
			controller.getWorld().restore();
			controller.getMonitor().start();
			controller.getMonitor().resume();

			// reset script panel
			scriptPanel.setText("");

			// set vm to remote control vm
			controller.setVirtualMachine(vm);
		}
		
		// determine command to execute
		Command cmd = null;
		Object source = e.getSource();
		
		if (source == forwardButton) {
			// Move and rotate commands get the value 1 pushed onto the vm before they are
			// appended. Paint and gripper commands push nothing.
			vm.pushValue(1);
			cmd = forwardCmd;
		}
		else if (source == backwardButton) {
			vm.pushValue(1);
			cmd = backwardCmd;
		}
		else if (source == leftButton) {
			vm.pushValue(1);
			cmd = leftCmd;
		}
		else if (source == rightButton) {
			vm.pushValue(1);
			cmd = rightCmd;
		}
		else if (source == paintWhiteButton) {
			cmd = paintWhiteCmd;
		}
		else if (source == paintBlackButton) {
			cmd = paintBlackCmd;
		}
		else if (source == stopPaintButton) {
			cmd = stopPaintCmd;
		}
		else if (source == gripperGetButton) {
			cmd = gripperGetCmd;
		}
		else if (source == gripperPutButton) {
			cmd = gripperPutCmd;
		} else if (source == toStartButton) {
			// Reset only: the world, monitor, script panel and run messages are cleared, and no
			// command is appended because cmd stays null.
			controller.getWorld().restore();
			controller.getMonitor().start();
			scriptPanel.setText("");
			controller.getRunPanel().clearMessages();
			scriptPanel.reset();
		}

		// append the command to the vm and update command field
		if (cmd != null) {
			// The same command instance may be appended many times.
			vm.appendCommand(cmd);
			scriptPanel.appendln(cmd.toString());
		}

	}

	/**
	 * add keyboard button to remote control
	 */
	protected void addKey(int keyCode, final JButton button) {
		// The key fires on press with no modifiers. Its toString is the shared key into both the
		// input map and the action map, so binding the same key again replaces the earlier action.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0, false);
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, keyStroke.toString());
		this.getRootPane().getActionMap().put(keyStroke.toString(), new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// doClick runs the button's listeners, so keyboard and mouse input both go through
				// actionPerformed.
				button.doClick();
			}
		});
	}

	public void windowOpened(WindowEvent e) {

	}

	/**
	 * stops the vm and removes the remote control from the controller
	 */
	public void windowClosing(WindowEvent e) {
		// stop vm when closing remote control
		controller.getStopAction().actionPerformed(new ActionEvent(this, 0, "close remote control"));
		// Drops the controller's reference to this window after the current vm has been stopped.
		controller.setRemoteControl(null);
	}

	public void windowClosed(WindowEvent e) {

	}

	public void windowIconified(WindowEvent e) {

	}

	public void windowDeiconified(WindowEvent e) {

	}

	public void windowActivated(WindowEvent e) {

	}

	public void windowDeactivated(WindowEvent e) {

	}


}
