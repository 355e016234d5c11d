import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class AboutDialog extends Dialog implements ActionListener, WindowListener
{
   /**
    * Spaces pad the label so the Close button is wider than its text alone.
    */
   protected String m_buttonLabel = "     Close     ";

   /**
    * Modal, so show blocks here until the dialog is closed; populate must run first because show
    * centres using the packed size.
    */
   public AboutDialog(Frame parent, Image aboutImage, APPRegInfo pi)
   {
      super(parent, "About APhotoPage", true);
      
      populate(aboutImage, pi);

      show();
   }
   
   protected void populate(Image aboutImage, APPRegInfo pi)
   {
      this.addWindowListener(this);
   
         // Add both the title and text info to the window
      GridBagLayout gbl = new GridBagLayout();
      this.setLayout(gbl);

      GridBagConstraints gbc = new GridBagConstraints();
   

      // The image fills column 0 across rows 0 and 1, beside the title and version labels.
      ImageViewCanvas placeholder = new ImageViewCanvas(aboutImage, true);
      placeholder.setDrawBorder(false);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 2;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.EAST;
      gbc.insets = new Insets(0,40,0,20);
      gbl.setConstraints(placeholder, gbc);
      this.add(placeholder);

   
      Label l1 = new Label("APhotoPage(TM)");
      gbc.gridx = 1;
      gbc.gridy = 0;
      // Negative internal padding tightens each label row; it carries on to every later label and
      // is reset only for the button.
      gbc.ipady = -5;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.gridheight = 1;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(0,0,0,0);
      gbl.setConstraints(l1, gbc);
      this.add(l1);
 
      Label l2 = new Label("Version 1.0");
      gbc.gridy = 1;
      gbl.setConstraints(l2, gbc);
      this.add(l2);
 
      Label l3 = new Label("");
      // Back to column 0 with REMAINDER width, so this and later labels span the whole dialog and
      // centre. Row 5 is never used; GridBagLayout gives an empty row no height.
      gbc.gridx = 0;
      gbc.gridy = 2;
      gbc.anchor = GridBagConstraints.CENTER;
      gbl.setConstraints(l3, gbc);
      this.add(l3);
 
      Label l4 = new Label("Copyright 2002 by Example Imaging Co., Inc.(TM)");
      gbc.gridy = 3;
      gbl.setConstraints(l4, gbc);
      this.add(l4);
 
      Label l5 = new Label("Anytown, Somestate");
      gbc.gridy = 4;
      gbl.setConstraints(l5, gbc);
      this.add(l5);
 
      Label l6 = new Label("All rights reserved.");
      gbc.gridy = 6;
      gbl.setConstraints(l6, gbc);
      this.add(l6);
 
      Label l7 = new Label(" ");
      gbc.gridy = 7;
      gbl.setConstraints(l7, gbc);
      this.add(l7);
 
      Label l8 = new Label("APhotoPage is a trademark of Example Imaging Co., Inc.");
      gbc.gridy = 8;
      gbl.setConstraints(l8, gbc);
      this.add(l8);
 
      Label l8a = new Label(" ");
      gbc.gridy = 9;
      gbl.setConstraints(l8a, gbc);
      this.add(l8a);
      
      // Registered users get two instruction lines and two red bold addresses on rows 10 to 13;
      // others get three plain lines on rows 10 to 12.
      if (pi.registered)
      {
         Label l9 = new Label("To download the latest evaluation version, or upgrade, visit out Web site at:");
         gbc.gridy = 10;
         gbl.setConstraints(l9, gbc);
         this.add(l9);

         Component l10 = new Label("http://www.vendor.example");
         l10.setForeground(Color.red);
         l10.setFont(new Font("Helvetica", Font.BOLD, 12));
      
         gbc.gridy = 11;
         gbl.setConstraints(l10, gbc);
         this.add(l10);
         
         Label l11 = new Label("For technical support, please visit our Web site at:");
         gbc.gridy = 12;
         gbl.setConstraints(l11, gbc);
         this.add(l11);

         Component l12 = new Label("http://www.vendor.example/products/APhotoPage/support");
         l12.setForeground(Color.red);
         l12.setFont(new Font("Helvetica", Font.BOLD, 12));
      
         gbc.gridy = 13;
         gbl.setConstraints(l12, gbc);
         this.add(l12);         
      }
      else
      {
         Label l9 = new Label("To register, or download the latest evaluation release,");
         gbc.gridy = 10;
         gbl.setConstraints(l9, gbc);
         this.add(l9);
 
         Label l10 = new Label("visit our Web site at http://www.vendor.example.");
         gbc.gridy = 11;
         gbl.setConstraints(l10, gbc);
         this.add(l10);

         Label l11 = new Label("Or select the Register button for more information.");
         gbc.gridy = 12;
         gbl.setConstraints(l11, gbc);
         this.add(l11);
      }


      // Row 14 follows the longer branch, so the credits sit in the same rows either way.
      Label l13 = new Label(" ");
      gbc.gridy = 14;
      gbl.setConstraints(l13, gbc);
      this.add(l13);
 
      Label l14 = new Label("Some imaging support from Smaller Animals Software's ImgSource");
      gbc.gridy = 15;
      gbl.setConstraints(l14, gbc);
      this.add(l14);

      Label l15 = new Label("http://www.smalleranimals.com");
      gbc.gridy = 16;
      gbl.setConstraints(l15, gbc);
      this.add(l15);

      Label l16 = new Label(" ");
      gbc.gridy = 17;
      gbl.setConstraints(l16, gbc);
      this.add(l16);
 
      // The button also spans the full width, with 15 pixels above it and default padding
      // restored.
      Button button = new Button(m_buttonLabel);
      button.addActionListener(this);
   
      gbc.gridx = 0;
      gbc.gridy = 18;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.ipady = 0;
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.CENTER;
      gbc.insets = new Insets(15,0,0,0);
      gbl.setConstraints(button, gbc);
      this.add(button);
   
      // Pack sets the size that setVisible and show use for centring.
      pack();
   }
   
   /**
    * Closing via the button; the cast assumes the parent is a Frame, which the constructor
    * requires.
    */
   public void actionPerformed(ActionEvent e)
   {
      setVisible(false);
      dispose();
      ((Frame)getParent()).toFront();
   }
   
   /**
    * Centres over the parent, then keeps the dialog on screen. Example: parent at 100,50 sized
    * 640x480, dialog 400x300, screen 1024x768 gives x = 100+320-200 = 220 and y = 50+240-150 =
    * 140; the caps are 624 and 468, so 220,140 stand. A negative result is raised to 0.
    */
   public void setVisible(boolean bShow)
   {
      if (bShow)
      {
         Dimension winSize = getToolkit().getScreenSize();

         Rectangle rectParent = getParent().getBounds();
         Dimension myWinSize = getSize();

         int x = rectParent.x + rectParent.width/2 - myWinSize.width/2;
         int y = rectParent.y + rectParent.height/2 - myWinSize.height/2;

         x = Math.min(x, winSize.width-myWinSize.width);
         y = Math.min(y, winSize.height-myWinSize.height);

         setBounds(Math.max(x,0), Math.max(y,0), myWinSize.width, myWinSize.height);
      }

      super.setVisible(bShow);
   }


   /**
    * Same centring as setVisible; the constructor reaches the dialog through this override.
    */
   public void show()
   {
      Dimension winSize = getToolkit().getScreenSize();

      Rectangle rectParent = getParent().getBounds();
      Dimension myWinSize = getSize();

      int x = rectParent.x + rectParent.width/2 - myWinSize.width/2;
      int y = rectParent.y + rectParent.height/2 - myWinSize.height/2;

      x = Math.min(x, winSize.width-myWinSize.width);
      y = Math.min(y, winSize.height-myWinSize.height);

      setBounds(Math.max(x,0), Math.max(y,0), myWinSize.width, myWinSize.height);

      super.show();
   }


   /**
    * Adds a 10 pixel margin on every side inside the window decorations.
    */
   public Insets getInsets()
   {
      Insets supIns = super.getInsets();
      return new Insets(supIns.top + 10, supIns.left+10, supIns.bottom+10, supIns.right+10);
   }
   
   public void windowOpened(WindowEvent e)                  {}
   /**
    * The close box does the same as the Close button.
    */
   public void windowClosing(WindowEvent e)
   {
      setVisible(false);
      dispose();
      ((Frame)getParent()).toFront();
   }
   public void windowClosed(WindowEvent e)                  {}
   public void windowIconified(WindowEvent e)               {}
   public void windowDeiconified(WindowEvent e)             {}
   public void windowActivated(WindowEvent e)               {}
   public void windowDeactivated(WindowEvent e)             {}
}

// end AboutDialog
