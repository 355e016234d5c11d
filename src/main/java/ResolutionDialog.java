/*
 * Asks the user whether to switch to one of two preset resolutions, with four optional warning
 * lines. A button press or a window close stores a response code, disposes the dialog and brings
 * the parent frame to the front. Callers read getResponse() after the dialog closes. Showing the
 * dialog centers it over the component given to setLocationRelativeTo, or else the parent, or else
 * the screen; the result is clamped onto the screen and focus goes to the No button.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * A dialog box for selecting photo resolution.
 */
class ResolutionDialog extends Dialog implements ActionListener,
                                                 WindowListener {
    /** The button for specifying the 200 resolution*/
    protected Button   m_200Button;
     /** The button for specifying the 400 resolution*/
    protected Button   m_400Button;
     /** The button for specifying no resolution change*/
    protected Button   m_noButton;
    /** The properly positioned parent */
    protected Component  m_relativeToComponent;
    /**
     * Encodes the the button click
     * <ul>
     * <li>200 means 200
     * <li>400 means 400
     * <li>-1 means no resolution change
     * </ul>
     */
    protected int m_response = -1;

    /**
     * Creates a resolution dialog box
     *
     * @param parent The frame to serve as the dialog's parent
     * @param bShowWarning Whether to show the "images will be resized"
     *                     warning
     * @param bModal A flag indicating whether the dialog will be modal
     */
    public ResolutionDialog(Frame parent, boolean bShowWarning,
                       boolean bModal){
        // initialize the panel
        super(parent, "Select Resolution", bModal);
        // The dialog listens to its own window events so that closing the window counts as
        // choosing no change.
        addWindowListener(this);
        GridBagLayout gridBag = new GridBagLayout();
        this.setLayout(gridBag);
        GridBagConstraints gridC = new GridBagConstraints();

        // create the text area for the question
        Label message = new Label("Would you like to change to one of");
        gridC.gridx = 0;
        gridC.gridy = 0;
        // The negative ipady tightens spacing between label rows. Every label reuses these
        // constraints with only gridy changed, and REMAINDER makes each label span its whole row.
        gridC.ipady = -5;
        gridC.gridwidth = GridBagConstraints.REMAINDER;
        gridC.fill = GridBagConstraints.NONE;
        gridC.anchor = GridBagConstraints.CENTER;
        gridBag.setConstraints(message, gridC);
        this.add(message);

        // setConstraints stores a copy of the constraints, so changing gridC afterwards does not
        // move labels already added.
        message = new Label("the KODAK Picture Disk resolutions?");
        gridC.gridy = 1;
        gridBag.setConstraints(message, gridC);
        this.add(message);

        // the resize warning is only shown when requested
        if(bShowWarning) {
            message = new Label("Please note that images already dropped");
            gridC.gridy = 2;
            gridBag.setConstraints(message, gridC);
            this.add(message);

            message = new Label("onto the PaperPhotoCube will be resized");
            gridC.gridy = 3;
            gridBag.setConstraints(message, gridC);
            this.add(message);

            message = new Label("to the auto fit for the new resolution.");
            gridC.gridy = 4;
            gridBag.setConstraints(message, gridC);
            this.add(message);

            message = new Label("Any user edits will be lost.");
            gridC.gridy = 5;
            gridBag.setConstraints(message, gridC);
            this.add(message);
        }

        // The panel for holding the buttons
        Container buttonPanel = new Panel(
            new FlowLayout(FlowLayout.CENTER, 10, 0));
        // The button row is always at gridy 6. Without the warning, rows 2 to 5 hold no components
        // and take no space.
        gridC.gridy = 6;
        // ipady is reset so the buttons are not shrunk like the labels, and the insets add 15
        // pixels above the row.
        gridC.ipady = 0;
        gridC.insets  = new Insets(15, 10, 0, 10);
        gridBag.setConstraints(buttonPanel, gridC);
        this.add(buttonPanel);


        // The 200 button
        m_200Button = new Button("200");
        m_200Button.addActionListener(this);
        buttonPanel.add(m_200Button);

        // The 400 button
        m_400Button = new Button("400");
        m_400Button.addActionListener(this);
        buttonPanel.add(m_400Button);

        // The No button
        m_noButton = new Button("No");
        m_noButton.addActionListener(this);
        buttonPanel.add(m_noButton);

        // pack sets the size that center() later reads through getSize().
        this.pack();
    }

    /**
     * Establishes the visibility position of the dialog.
     *
     * @param comp the component which it will be centered over.
     */
    public void setLocationRelativeTo(Component comp) {
        // This override only records the component and does not move the dialog; positioning
        // happens in center() when the dialog is shown.
        m_relativeToComponent = comp;
    }

    /**
     * Records the response when one of the buttons is pressed
     */
    public void actionPerformed(ActionEvent evt) {
        // Any source other than the two resolution buttons, including No, stores -1.
        Object comp = evt.getSource();
        if(comp == m_200Button)
            m_response = 200;
        else if(comp == m_400Button)
            m_response = 400;
        else
            m_response = -1;

        // hide the dialog and return control to the parent
        this.dispose();
        ((Frame)getParent()).toFront();
    }

    public void windowOpened(WindowEvent evt) {}
    public void windowClosing(WindowEvent evt) {
        // close the window and return control to the parent
        this.dispose();
        ((Frame)getParent()).toFront();
        // Closing the window always stores -1, overriding any earlier value.
        m_response = -1;
    }
    public void windowClosed(WindowEvent evt) {}
    public void windowIconified(WindowEvent evt) {}
    public void windowDeiconified(WindowEvent evt) {}
    public void windowActivated(WindowEvent  evt ) {}
    public void windowDeactivated(WindowEvent evt) {}

    /**
     * Both show() and setVisible(true) center the dialog and focus No, so either way of opening it
     * gets the same placement.
     */
    public void show() {
        center();
        m_noButton.requestFocus();
        super.show();
    }

    public void setVisible(boolean b) {
        if(b) {
            center();
            m_noButton.requestFocus();
        }
        super.setVisible(b);
    }

    protected void center() {
        // The reference rectangle is chosen in this order: the component given to
        // setLocationRelativeTo if it is showing, then the parent frame if it is showing, then the
        // whole screen.
        Dimension d = getToolkit().getScreenSize();
        Dimension  dlgSize = this.getSize();
        // use the specified relative window or the parent if not specified
        Rectangle alignComponent = (m_relativeToComponent != null &&
                                    m_relativeToComponent.isShowing())?
                                   new Rectangle(
                                       m_relativeToComponent.getLocationOnScreen(),
                                       m_relativeToComponent.getSize()):
                                   (((Frame)getParent()).isShowing())?
                                   getParent().getBounds():
                                   new Rectangle(0, 0, d.width, d.height);
        // Centers the dialog on the reference rectangle. For example, a parent at x 100 and width
        // 600 with a 200-wide dialog gives x = 100 + 300 - 100 = 300.
        int x = alignComponent.x +
            alignComponent.width/2 - dlgSize.width/2;
        int y = alignComponent.y +
            alignComponent.height/2 - dlgSize.height/2;
        // must be on the screen
        x = Math.min(x, d.width - dlgSize.width);
        // Max is applied after min, so a dialog larger than the screen is placed at 0 rather than
        // at a negative coordinate. For example, a 300-wide dialog on a 1024-wide screen is capped
        // at x 724.
        x = Math.max(x, 0);
        y = Math.min(y, d.height - dlgSize.height);
        y = Math.max(y, 0);

        this.setBounds(x, y, dlgSize.width, dlgSize.height);
    }

    /**
     * Adds a 10-pixel margin on every side, on top of the frame's own insets, so the contents do
     * not touch the border.
     */
    public Insets getInsets() {
        Insets inset = super.getInsets();
        return new Insets(inset.top+10,
                          inset.left+10,
                          inset.bottom+10,
                          inset.right+10);
    }

    /** Returns the button that was pushed.
    *
    * @return The pushed button
     * <ul>
     * <li>200 means 200
     * <li>400 means 400
     * <li>-1 means no resolution change
     * </ul>
    */
    public int getResponse() {
        return m_response;
    }
}
