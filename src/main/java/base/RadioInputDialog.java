package base;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Constructor creates a dialog with group of buttons, 
 * one for each string in strlabels.
 * The string of the action that the button selected can be 
 * accessed through getAction. 
 * confirmed() returns true if the user clicked "Confirm". Otherwise false.
 *
 */
class RadioInputDialog extends JDialog implements ActionListener {

  JFrame frame;

  private JPanel myPanel = null;

  private JButton yesButton = null;

  private String action = null;
  
  ButtonGroup group;

  private boolean confirm = false;

  /**
   * init shows the dialog. For a modal dialog the constructor returns only after Confirm hides it,
   * so confirmed() and getAction() are ready then.
   */
  public RadioInputDialog(JFrame parentFrame, boolean modal, String myMessage,
      String[] strlabels) {
    super(parentFrame, myMessage, modal);
    init(parentFrame, modal, myMessage, strlabels);
  }

  public void init(JFrame parentFrame, boolean modal, String myMessage,
      String[] strlabels) {

    frame = parentFrame;
    group = new ButtonGroup();
    int n = strlabels.length;

    myPanel = new JPanel();
    myPanel.setLayout(new GridLayout(0,1));
    getContentPane().add(myPanel);
    // Height allows 30 per option plus 40 for the Confirm button.
    GUIUtil.fixComponentSize(myPanel, 400, n * 30+40);
   
    yesButton = new JButton("Confirm");
    yesButton.addActionListener(this);

    for (int i = 0; i < strlabels.length; i++) {
      JRadioButton option;
      // The first option starts selected and is recorded, so getAction returns it even if the user
      // confirms without clicking an option.
      if(i==0) {
         option = new JRadioButton(strlabels[i], true);
         action = strlabels[i];
      } else {
        option = new JRadioButton(strlabels[i], false);
      }
      option.setActionCommand(strlabels[i]);
      option.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e){
         action = e.getActionCommand();
      } });
      group.add(option);
      myPanel.add(option);
    }
    
    myPanel.add(yesButton);
    pack();
    setLocationRelativeTo(frame);
    setVisible(true);
  }

  public boolean confirmed() {
    return confirm;
  }

  /**
   * Returns the the string of the action of the
   * button that the user clicked before clicking "Confirm".
   */
  public String getAction() throws ParseException{
    return action;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Only Confirm sets the flag. Closing the window another way leaves confirmed() false.
    if (yesButton == e.getSource()) {
      confirm = true;
      setVisible(false);
    }
  }

}
