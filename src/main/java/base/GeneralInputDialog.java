/*
 * Builds a dialog with one label and text-field row per label string, and shows it as soon as it
 * is constructed. Pressing Confirm sets a flag and hides the dialog. Callers then check
 * confirmed() and read getValue(i), using the same index as the label. For a modal dialog,
 * setVisible(true) blocks the constructor until the dialog is hidden.
 */
package base;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//dialog with a labelled text field per entry and a confirm button
class GeneralInputDialog extends JDialog implements ActionListener
{
	JFrame frame;
	private JPanel myPanel = null;
	private JButton yesButton = null;
	private JTextField[] fields; 
	private JLabel[] labels;
	private boolean confirm = false;

	public GeneralInputDialog(JFrame parentFrame, boolean modal, String myMessage, String[] strlabels, String[] initVals) {
		super(parentFrame, myMessage, modal);
		init(parentFrame, modal, myMessage, strlabels, initVals);
	}
	
	public GeneralInputDialog(JFrame parentFrame, boolean modal, String myMessage, String[] strlabels) {
		super(parentFrame, myMessage, modal);
		init(parentFrame, modal, myMessage, strlabels, null);
	}
	
	
	public void init(JFrame parentFrame, boolean modal, String myMessage, String[] strlabels, String[] initVals) {
		frame = parentFrame;
		int n = strlabels.length;
		myPanel = new JPanel();
		getContentPane().add(myPanel);
		// The panel height grows 30 pixels per row plus 40 for the button, so three labels give
		// 130.
		GUIUtil.fixComponentSize(myPanel, 400, n*30+40);
		yesButton = new JButton("Confirm");
		yesButton.addActionListener(this);
		GUIUtil.fixComponentSize(yesButton, 100, 35);
		
		fields = new JTextField[n];
		labels = new JLabel[n];

		for (int i = 0; i < n; i++){
			fields[i] = new JTextField();
			// initVals must have at least as many entries as strlabels, or this indexing throws.
			if (initVals != null) fields[i].setText(initVals[i]);
			labels[i] = new JLabel(strlabels[i]);
			GUIUtil.fixComponentSize(fields[i], 150, 25);
			GUIUtil.fixComponentSize(labels[i], 240, 25);
			myPanel.add(labels[i]);
			myPanel.add(fields[i]);
		}
		
		myPanel.add(yesButton);
		
		// Runs after all children are added, so the dialog sizes itself to the fixed panel.
		pack();
		
		setLocationRelativeTo(frame);
		
		setVisible(true);
		
	}
	
	
	public boolean confirmed(){
		return confirm;
		
	}


	public String getValue(int i) throws ParseException{
	    return fields[i].getText();
	}
		

	@Override
	public void actionPerformed(ActionEvent e) {
		if(yesButton == e.getSource()) {
			// Only the Confirm button sets this flag, so closing the dialog any other way leaves
			// it false.
			confirm = true;
			this.setVisible(false);
		}
	}
}
