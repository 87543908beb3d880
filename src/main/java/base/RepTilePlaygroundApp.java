/*
 * Sets up the application's main window: at startup it asks for a window size, places a fixed-size
 * RuleCanvas in the centre with a StatusBar below it, and builds a menu bar. Nearly every menu
 * item, and the arrow, zoom and punctuation keys handled in keyPressed, forward straight to the
 * single ruleCanvas, which holds the prototiles, rules and view state. The frame itself keeps only
 * the chosen size, a shared colour chooser and a flag recording how the last colour dialog was
 * closed. The constructor's order matters: the status bar exists before the canvas is built, the
 * canvas exists before the menus (whose listeners and snap setup use it), and the menus are added
 * before pack() sizes the window.
 */
package base;

import algorithm.PolyominoRuleSearch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * Top-level frame that is also its own KeyListener, so key handling only works while this window
 * holds keyboard focus.
 */
public class RepTilePlaygroundApp extends JFrame implements KeyListener{

  private static final long serialVersionUID = 1L;
  /**
   * Created once in the constructor and shared by every menu listener and by keyPressed; the
   * constructor builds it before buildMenus runs, so it is never null inside a listener.
   */
  private final RuleCanvas ruleCanvas;
  /**
   * Besides the window listener, the Exit item and the Set Rule Color handler also go through this
   * reference.
   */
  private final RepTilePlaygroundApp app = this; //Used in window listener.
  /**
   * One chooser reused for every Set Rule Color dialog, so the colour picked last time is still
   * selected when the dialog reopens.
   */
  private JColorChooser colorChooser;
  /**
   * Written by the OK and Cancel callbacks of the colour dialog and read right after the modal
   * dialog closes; starts as true.
   */
  private boolean colorChooserOption = true;
  /**
   * Must be set before anything calls setStatus, which dereferences it without a null check.
   */
  private StatusBar status;

  /**
   * Window size picked in the startup dialog, or the defaults below when that dialog throws
   * ParseException.
   */
  private int width;
  private int height;
  private int defaultWidth = 800;
  private int defaultHeight = 600;

  public static void main(String[] args){
    new RepTilePlaygroundApp();
  }

  /**
   * Works only after the constructor has created the status bar, which is why the status bar is
   * built before the canvas, which receives this frame.
   */
  public void setStatus(String text){
    status.setText(text);
  }

  /**
   * Builds the whole window in one pass: layout and status bar, resolution prompt, canvas sizing,
   * listeners, menus, then pack and show.
   */
  @SuppressWarnings("unused")
  public RepTilePlaygroundApp(){

    //Main window
    JPanel mainContent = new JPanel(new BorderLayout());
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    //status is initialized before Canvas
    status = new StatusBar();
    contentPane.add(status, BorderLayout.SOUTH);

    //Get the Resolution that the user wants.
    try{
      // Each option is width "x" height; for "1024x768", split("x") gives {"1024","768"}, so width
      // = 1024 and height = 768.
      String[] resolutions = {"640x480", "800x600", "1024x768", "1200x800"};
      // The dialog is built with true and its answer is read on the next line, so the window size
      // is known before the canvas is created.
      RadioInputDialog dialog = new RadioInputDialog(this, true, "Select Resolution", resolutions);
      String[] parts = dialog.getAction().split("x");
      width = Integer.parseInt(parts[0]);
      height = Integer.parseInt(parts[1]);
    }catch(ParseException e){
      // Fallback of 800 by 600 when getAction throws ParseException; no other exception is caught
      // here.
      width = defaultWidth;
      height = defaultHeight;
    }


    colorChooser = new JColorChooser();
    //Initialize the drawing window
    ruleCanvas = new RuleCanvas(this);
    // The canvas and its panel are fixed to the same chosen size; together with
    // setResizable(false) and pack() this makes the window fit exactly around them plus the status
    // bar and menu bar.
    GUIUtil.fixComponentSize(ruleCanvas, width, height);
    GUIUtil.fixComponentSize(mainContent, width, height);
    mainContent.add(ruleCanvas);
    contentPane.add(mainContent, BorderLayout.CENTER);

    setResizable(false);
    setTitle("Rep-Tile Playground");
    // Closing the window goes through doExit, so the title-bar close button ends the JVM just as
    // File > Exit does.
    addWindowListener(new WindowAdapter(){
      @Override
      public void windowClosing(WindowEvent e){
        app.doExit();
      }
    });
    // Registers keyPressed below for zoom, pan, point selection and rule cycling.
    addKeyListener(this);
    // Menus are built before pack() so the menu bar's height is included in the packed window
    // size.
    buildMenus();
    pack();
    setVisible(true);
  }


  /**
   * Releases the frame's native resources, then ends the whole process with status 0; anything
   * unsaved on the canvas is lost.
   */
  public void doExit(){
    dispose();
    System.exit(0);
  }


  //Builds the menu bar
  private void buildMenus(){
    // The menu bar's left-to-right order comes from the add calls below, not from the order the
    // build methods are called in.
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);

    //Creating menu objects
    JMenu fileMenu = new JMenu("File");

    JMenu editMenu = new JMenu("Edit");
    JMenu toolMenu = new JMenu("Tools");
    JMenu algoMenu = new JMenu("Algorithms");
    JMenu viewMenu = new JMenu("View");
    JMenu runMenu = new JMenu("Run");

    //Adding menu elements to menu bar
    menuBar.add(fileMenu);
    menuBar.add(editMenu);
    menuBar.add(toolMenu);
    menuBar.add(algoMenu);
    menuBar.add(viewMenu);
    menuBar.add(runMenu);

    //Functions to build each menu
    buildFileMenu(fileMenu);
    buildEditMenu(editMenu);
    buildViewMenu(viewMenu);
    buildRunMenu(runMenu);
    buildAlgoMenu(algoMenu);
    buildToolMenu(toolMenu);
  }


  //Building file menu items
  private void buildFileMenu(JMenu fileMenu){
    //Creating menu item objects
    JMenuItem exitAction = new JMenuItem("Exit");
    JMenuItem saveAction = new JMenuItem("Save");
    JMenuItem loadAction = new JMenuItem("Load");
    JMenuItem exportAction = new JMenuItem("Export");

    //Adding action listeners.
    //Exit
    exitAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent e){
        app.doExit();
      }
    });
    //Save
    saveAction.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent event){
        // Each file dialog starts in the process's working directory ("."); cancelling the dialog
        // leaves the canvas untouched.
        JFileChooser chooser = new JFileChooser(".");
        int returnVal = chooser.showSaveDialog(ruleCanvas);
        if(returnVal == JFileChooser.APPROVE_OPTION){
          // The path is handed over exactly as chosen; no extension is added here.
          ruleCanvas.saveState(chooser.getSelectedFile().getPath());
          ruleCanvas.repaint();
        }
      }

    });
    //Load
    loadAction.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent event){
        JFileChooser chooser = new JFileChooser(".");
        int returnVal = chooser.showOpenDialog(ruleCanvas);
        if(returnVal == JFileChooser.APPROVE_OPTION){
          ruleCanvas.loadState(chooser.getSelectedFile().getPath());
          ruleCanvas.repaint();
        }
      }

    });
    //Export
    exportAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        JFileChooser chooser = new JFileChooser(".");
        // The filter only limits which files the dialog lists and is preselected; the typed file
        // name is still passed unchanged to exportImage.
        ExtensionFilter filter = new ExtensionFilter("Valid Image Extensions (png, eps)", new String[]{".png", ".eps"});
        chooser.addChoosableFileFilter(filter);
        chooser.setFileFilter(filter);


        int returnVal = chooser.showSaveDialog(ruleCanvas);
        if(returnVal == JFileChooser.APPROVE_OPTION){
          ruleCanvas.exportImage(chooser.getSelectedFile().getPath());
          ruleCanvas.repaint();
        }
      }

    });

    //Setting accelerator keys.
    exitAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
    saveAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    loadAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
    // CTRL_MASK + SHIFT_MASK equals CTRL_MASK | SHIFT_MASK because the masks are separate bits (2
    // + 1 = 3), so Export is Ctrl+Shift+S while Save keeps plain Ctrl+S.
    exportAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));

    fileMenu.add(saveAction);
    fileMenu.add(loadAction);
    fileMenu.addSeparator();
    fileMenu.add(exportAction);
    fileMenu.addSeparator();
    fileMenu.add(exitAction);
  }



  //Building edit menu items
  private void buildEditMenu(final JMenu editMenu){
    JMenuItem addPrototileAction = new JMenuItem("Add Prototile");
    JMenuItem selectPrototileAction = new JMenuItem("Select Prototile");

    addPrototileAction.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.addPrototile();
      }
    });

    addPrototileAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));

    selectPrototileAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.selectPrototile();
      }
    });
    selectPrototileAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));




    JMenuItem addTextureAction = new JMenuItem("Add Texture to Prototile");
    addTextureAction.addActionListener(new ActionListener(){

      @Override
      public void actionPerformed(ActionEvent event){
        JFileChooser chooser = new JFileChooser(".");
        int returnVal = chooser.showOpenDialog(ruleCanvas);
        if(returnVal == JFileChooser.APPROVE_OPTION){
          // Unlike Save and Load, which pass getPath(), this passes the absolute path of the
          // chosen image.
          ruleCanvas.addTextureToPrototile(chooser.getSelectedFile().getAbsolutePath());
        }
      }

    });

    JMenuItem bringLayerToFront = new JMenuItem("Move Prototile To Front");
    bringLayerToFront.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        ruleCanvas.incrementLayer();
      }
    });

    JMenuItem bringLayerToBack = new JMenuItem("Move Prototile To Back");
    bringLayerToBack.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        ruleCanvas.decrementLayer();
      }
    });


    JMenuItem addSubstitutionRuleNoColorAction = new JMenuItem("Add Rule");
    addSubstitutionRuleNoColorAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.addRule(false);
      }
    });
    addSubstitutionRuleNoColorAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));



    JMenuItem copyRulesAction = new JMenuItem("Copy Selected Rule(s)");
    copyRulesAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.copySelectedRules();
      }
    });

    copyRulesAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));



    JMenuItem selectAllRulesAction = new JMenuItem("Select All Rules");
    selectAllRulesAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.selectAllRules();
      }
    });
    selectAllRulesAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));





    JMenuItem pasteRulesAction = new JMenuItem("Paste Rule(s)");
    pasteRulesAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.pasteCopiedRules();
      }
    });
    pasteRulesAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));


    JMenuItem setRuleColorAction = new JMenuItem("Set Rule Color");
    setRuleColorAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        // The dialog is modal with a null parent, so setVisible(true) blocks until it closes; OK
        // sets the flag to true and Cancel sets it to false before control returns here.
        JColorChooser.createDialog(null, "Choose Color", true, colorChooser, new ActionListener(){
          public void actionPerformed(ActionEvent event) {
            colorChooserOption = true;
          }
        }, new ActionListener(){
          public void actionPerformed(ActionEvent event) {
            colorChooserOption = false;
          }
        }).setVisible(true);

        // Gives focus back to the frame after the dialog, since the frame's KeyListener only
        // receives keys while it is focused.
        app.requestFocusInWindow();
        app.requestFocus();
         // The colour is applied only when the dialog was closed with OK.
         if(colorChooserOption){
          Color c = colorChooser.getColor();
          ruleCanvas.setRuleColor(c);
        }
      }
    });
    setRuleColorAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, ActionEvent.CTRL_MASK));



    JMenuItem deletePrototileAction = new JMenuItem("Delete Prototile");
    deletePrototileAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        ruleCanvas.deletePrototile();
      }
    });


    JMenuItem renamePrototileAction = new JMenuItem("Rename Prototile");
    renamePrototileAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        ruleCanvas.setPrototileName();
      }
    });


    JMenuItem deleteSelectedRuleAction = new JMenuItem("Delete Rule");
    deleteSelectedRuleAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        ruleCanvas.deleteRule();
      }
    });
    // Plain Delete with no modifier removes the selected rule.
    deleteSelectedRuleAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));




    JMenuItem setInflationFactorAction = new JMenuItem("Set Deflation Factor");
    setInflationFactorAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setInflationFactor();
      }
    });


    //Adding menu objects to Edit Menu.
    //Prototile menu items
    editMenu.add(addPrototileAction);
    editMenu.add(selectPrototileAction);
    editMenu.add(deletePrototileAction);
    editMenu.add(renamePrototileAction);
    editMenu.addSeparator();

    //Substitution rule basic menuItems
    editMenu.add(addSubstitutionRuleNoColorAction);
    editMenu.add(selectAllRulesAction);
    editMenu.add(copyRulesAction);
    editMenu.add(pasteRulesAction);
    editMenu.add(setRuleColorAction);
    editMenu.add(deleteSelectedRuleAction);
    editMenu.addSeparator();


    //Additional substitution tiling items
    editMenu.add(setInflationFactorAction);
    editMenu.addSeparator();

    //Prototile texture and layer menuItems
    editMenu.add(addTextureAction);
    editMenu.add(bringLayerToFront);
    editMenu.add(bringLayerToBack);
  }


  //Building View Menu
  private void buildViewMenu(JMenu viewMenu){

    //Radio buttons to toggle between draw and edit mode.

    JRadioButtonMenuItem toggleDraw = new JRadioButtonMenuItem("Draw Mode");
    JRadioButtonMenuItem toggleEdit = new JRadioButtonMenuItem("Edit Mode");
    ButtonGroup viewModeToggle = new ButtonGroup();

    viewModeToggle.add(toggleDraw);
    viewModeToggle.add(toggleEdit);
    // setSelected only marks the item; no ActionEvent fires, so toggleMode is not called at
    // startup and the canvas keeps its own initial mode.
    toggleEdit.setSelected(true);

    toggleEdit.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.toggleMode(ViewMode.EDIT_MODE);
        ruleCanvas.repaint();
      }
    });
    toggleEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));

    toggleDraw.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.toggleMode(ViewMode.DRAW_MODE);
        ruleCanvas.repaint();
      }

    });

    // Ctrl+E selects Edit Mode and Ctrl+Shift+E selects Draw Mode.
    toggleDraw.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK + ActionEvent.SHIFT_MASK));

    JCheckBoxMenuItem toggleAntiAliasingAction = new JCheckBoxMenuItem("Toggle Antialiasing");

    toggleAntiAliasingAction.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        // By the time the listener runs, the click has already flipped the check box, so
        // getState() is the new value passed to the canvas.
        JCheckBoxMenuItem checkbox = (JCheckBoxMenuItem)event.getSource();
        if(checkbox.getState()){
          ruleCanvas.toggleAntialiasing(true);
          ruleCanvas.repaint();
        }
        else{
          ruleCanvas.toggleAntialiasing(false);
          ruleCanvas.repaint();
        }
      }
    });

    // Setting the initial state fires no event, so the canvas is not told; the box only shows
    // unchecked at startup.
    toggleAntiAliasingAction.setState(false);

    JCheckBoxMenuItem toggleTileBorders = new JCheckBoxMenuItem("Toggle Tile Borders");
    toggleTileBorders.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        JCheckBoxMenuItem checkbox = (JCheckBoxMenuItem)event.getSource();
        if(checkbox.getState()){
          ruleCanvas.toggleTileBorders(true);
          ruleCanvas.repaint();
        }
        else{
          ruleCanvas.toggleTileBorders(false);
          ruleCanvas.repaint();
        }
      }
    });

    // Shown as checked at startup without calling toggleTileBorders.
    toggleTileBorders.setState(true);
    JMenuItem resetViewport = new JMenuItem("Reset Viewport");

    resetViewport.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.resetViewport();
        ruleCanvas.repaint();
      }
    });

    resetViewport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK));


    JRadioButtonMenuItem toggleRuleColoring = new JRadioButtonMenuItem("Rule-based Coloring");
    toggleRuleColoring.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setColoringMethod(ColoringMethod.RULE_BASED);
        ruleCanvas.repaint();
      }
    });

    JRadioButtonMenuItem toggleOrientationColoring = new JRadioButtonMenuItem("Orientation Coloring");
    toggleOrientationColoring.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setColoringMethod(ColoringMethod.ORIENTATION_BASED);
        ruleCanvas.repaint();
      }
    });

    JRadioButtonMenuItem toggleTexturedTiles = new JRadioButtonMenuItem("Texture Tiles");
    toggleTexturedTiles.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setColoringMethod(ColoringMethod.TEXTURE_BASED);
        ruleCanvas.repaint();
      }
    });


    ButtonGroup colouringMethods = new ButtonGroup();
    colouringMethods.add(toggleRuleColoring);
    colouringMethods.add(toggleOrientationColoring);
    colouringMethods.add(toggleTexturedTiles);
    // Marks rule-based colouring as the displayed default without calling setColoringMethod.
    toggleRuleColoring.setSelected(true);


    //Adding items to the View menu.
    viewMenu.add(toggleEdit);
    viewMenu.add(toggleDraw);
    viewMenu.addSeparator();
    viewMenu.add(resetViewport);

    viewMenu.addSeparator();
    viewMenu.add(toggleAntiAliasingAction);
    viewMenu.add(toggleTileBorders);
    viewMenu.addSeparator();
    viewMenu.add(toggleRuleColoring);
    viewMenu.add(toggleOrientationColoring);
    viewMenu.add(toggleTexturedTiles);
  }


  private void buildRunMenu(JMenu runMenu){
    JMenuItem iterateAction = new JMenuItem("Iterate");
    iterateAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
    iterateAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.iterate();
      }
    });
    JMenuItem resetAction = new JMenuItem("Reset");
    resetAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
    resetAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.reset();
      }
    });

    JMenuItem setStartTileAction = new JMenuItem("Set Start Tile");
    setStartTileAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.CTRL_MASK));
    setStartTileAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setStartTile();
      }
    });

    JCheckBoxMenuItem togglePruneOverlap = new JCheckBoxMenuItem("Toggle Overlap Pruning");
    togglePruneOverlap.addActionListener(new ActionListener(){
      @Override
      public void actionPerformed(ActionEvent event){
        JCheckBoxMenuItem checkbox = (JCheckBoxMenuItem) event.getSource();
        if(checkbox.getState()){
          ruleCanvas.togglePruneOverlap(true);
          ruleCanvas.repaint();
        }
        else{
          ruleCanvas.togglePruneOverlap(false);
          ruleCanvas.repaint();
        }
      }
    });

    // Shown as unchecked at startup; togglePruneOverlap is only called when the user clicks the
    // item.
    togglePruneOverlap.setState(false);

    runMenu.add(iterateAction);
    runMenu.add(resetAction);
    runMenu.add(setStartTileAction);
    runMenu.addSeparator();
    runMenu.add(togglePruneOverlap);
  }




  private void buildToolMenu(JMenu toolMenu){
    JMenuItem exactTranslateAction = new JMenuItem("Translate Exact");
    // Ctrl+1 to Ctrl+5 run the exact translate, rotate, scale and the two flips on the canvas.
    exactTranslateAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.CTRL_MASK));
    exactTranslateAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.applyExactTranslate();

      }
    });

    JMenuItem exactRotateAction = new JMenuItem("Rotate Exact");
    exactRotateAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, ActionEvent.CTRL_MASK));
    exactRotateAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.applyExactRotate();

      }
    });

    JMenuItem exactScaleAction = new JMenuItem("Scale Exact");
    exactScaleAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, ActionEvent.CTRL_MASK));
    exactScaleAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.applyExactScale();

      }
    });


    JMenuItem flipHorizontalAction = new JMenuItem("Flip Horizontal");
    flipHorizontalAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, ActionEvent.CTRL_MASK));
    flipHorizontalAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.applyHorizontalFlip();

      }
    });

    JMenuItem flipVerticalAction = new JMenuItem("Flip Vertical");
    flipVerticalAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, ActionEvent.CTRL_MASK));
    flipVerticalAction.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.applyVerticalFlip();

      }
    });


    //Radiobuttons for the various edit tools.
    JRadioButtonMenuItem toggleToolTranslate = new JRadioButtonMenuItem("Translate");
    toggleToolTranslate.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setTool(EditTool.TRANSLATE);
      }
    });
    // Accelerators with modifier 0 fire on the bare letter key (T, R, S, P here; O, V, G for
    // snapping), so these keys are taken by the menu bar rather than reaching keyPressed.
    toggleToolTranslate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, 0));

    JRadioButtonMenuItem toggleToolRotate = new JRadioButtonMenuItem("Rotate");
    toggleToolRotate.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setTool(EditTool.ROTATE);
      }
    });
    toggleToolRotate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, 0));

    JRadioButtonMenuItem toggleToolScale = new JRadioButtonMenuItem("Scale");
    toggleToolScale.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setTool(EditTool.SCALE);
      }
    });
    toggleToolScale.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));

    //Create polygon tool.
    JRadioButtonMenuItem toggleToolPolygonCreator = new JRadioButtonMenuItem("Create polygon");
    toggleToolPolygonCreator.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setTool(EditTool.POLYGON_CREATOR);
      }
    });
    toggleToolPolygonCreator.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));

    // Only one tool item can be checked at a time; none is selected initially, so no tool shows as
    // active until the user picks one.
    ButtonGroup toolModeToggle = new ButtonGroup();
    toolModeToggle.add(toggleToolTranslate);
    toolModeToggle.add(toggleToolRotate);
    toolModeToggle.add(toggleToolScale);
    toolModeToggle.add(toggleToolPolygonCreator);

    //Create tool for triangles from three sides
    JMenuItem createTriangleSSSTool = new JMenuItem("Create Triangle (SSS)");
    createTriangleSSSTool.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setTool(EditTool.POLYGON_CREATOR);
        // Checks the Create polygon radio item to match the tool just set; selecting the model
        // directly fires no action, so setTool on the previous line is what actually changes the
        // canvas.
        toolModeToggle.setSelected(toggleToolPolygonCreator.getModel(), true);
        // The tool is switched before input is requested, so the triangle is made while the
        // polygon tool is active.
        ruleCanvas.makeTriangleSSSByInput();
      }
    });

    //Create tools for rhombs
    JMenuItem createRhombSATool = new JMenuItem("Create Rhomb (SA)");
    createRhombSATool.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setTool(EditTool.POLYGON_CREATOR);
        toolModeToggle.setSelected(toggleToolPolygonCreator.getModel(), true);
        ruleCanvas.makeRhombSAByInput();
      }
    });

    //Apply different motifs for rendering tiles
    JMenuItem applyMotif = new JMenuItem("Apply Motif");
    applyMotif.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.applyMotif();
      }
    });

    //Snap tools

    JRadioButtonMenuItem toggleSnapOff = new JRadioButtonMenuItem("Snap Off");
    toggleSnapOff.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setSnap(SnapOption.OFF);
      }
    });
    // Plain O turns snapping off, V snaps to vertices or centroids and G to the square grid; the
    // triangular grid and template options have no key.
    toggleSnapOff.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, 0));

    JRadioButtonMenuItem toggleSnapVertex = new JRadioButtonMenuItem("Snap Vertex/Centroid");
    toggleSnapVertex.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setSnap(SnapOption.VERTICES);
      }
    });
    toggleSnapVertex.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, 0));

    JRadioButtonMenuItem toggleSnapSquareGrid = new JRadioButtonMenuItem("Snap Square Grid");
    toggleSnapSquareGrid.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setSnap(SnapOption.GRID);
      }
    });
    toggleSnapSquareGrid.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));

    JRadioButtonMenuItem toggleSnapTriangularGrid = new JRadioButtonMenuItem("Snap Triangular Grid");
    toggleSnapTriangularGrid.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setSnap(SnapOption.TRIANGLE);
      }
    });

    JRadioButtonMenuItem toggleSnapTemplates = new JRadioButtonMenuItem("Snap To Templates");
    toggleSnapTemplates.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent event){
        ruleCanvas.setSnap(SnapOption.TEMPLATES);
      }
    });

    ButtonGroup snapModeToggle = new ButtonGroup();
    snapModeToggle.add(toggleSnapOff);
    snapModeToggle.add(toggleSnapVertex);
    snapModeToggle.add(toggleSnapSquareGrid);
    snapModeToggle.add(toggleSnapTriangularGrid);
    snapModeToggle.add(toggleSnapTemplates);
    toggleSnapOff.setSelected(true);
    // Called directly because setSelected on the line above fires no event; this keeps the
    // canvas's snap setting in step with the checked item.
    ruleCanvas.setSnap(SnapOption.OFF);

    //Adding items to the tool menu
    toolMenu.add(exactTranslateAction);
    toolMenu.add(exactRotateAction);
    toolMenu.add(exactScaleAction);
    toolMenu.add(flipHorizontalAction);
    toolMenu.add(flipVerticalAction);
    toolMenu.addSeparator();

    toolMenu.add(toggleToolTranslate);
    toolMenu.add(toggleToolRotate);
    toolMenu.add(toggleToolScale);
    toolMenu.add(toggleToolPolygonCreator);
    toolMenu.addSeparator();

    toolMenu.add(createTriangleSSSTool);
    toolMenu.add(createRhombSATool);
    toolMenu.addSeparator();

    toolMenu.add(toggleSnapOff);
    toolMenu.add(toggleSnapVertex);
    toolMenu.add(toggleSnapSquareGrid);
    toolMenu.add(toggleSnapTriangularGrid);
    toolMenu.add(toggleSnapTemplates);
    toolMenu.addSeparator();
    toolMenu.add(applyMotif);

  }

  //Builds the Algorithms Menu
  public void buildAlgoMenu(JMenu algoMenu) {
    
      // The item's label comes from PolyominoRuleSearch.getMenuName() rather than a literal.
      JMenuItem polyominoSearch = new JMenuItem(PolyominoRuleSearch.getMenuName());
      polyominoSearch.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent event){
          // Each click builds a new search object and runs doSearch on the event dispatch thread
          // with the shared canvas.
          PolyominoRuleSearch prs = new PolyominoRuleSearch();
          prs.doSearch(ruleCanvas);
        }
      });
      algoMenu.add(polyominoSearch);
    
  }

  //This is to allow zooming in and zooming out and panning on pressing the appropriate buttons.
  @Override
  public void keyPressed(KeyEvent e){
    // The Ctrl state is passed through, so zoom and pan each have a Ctrl and a non-Ctrl variant
    // whose meaning is up to the canvas.
    if(e.getKeyCode() == KeyEvent.VK_EQUALS){
      ruleCanvas.zoomIn(e.isControlDown());
    }
    else if(e.getKeyCode() == KeyEvent.VK_MINUS){
      ruleCanvas.zoomOut(e.isControlDown());
    }

    else if(e.getKeyCode() == KeyEvent.VK_UP){
      // The arrow's own key code is passed to the canvas as the pan direction.
      ruleCanvas.pan(KeyEvent.VK_UP, e.isControlDown());
    }
    else if(e.getKeyCode() == KeyEvent.VK_DOWN){
      ruleCanvas.pan(KeyEvent.VK_DOWN, e.isControlDown());
    }
    else if(e.getKeyCode() == KeyEvent.VK_RIGHT){
      ruleCanvas.pan(KeyEvent.VK_RIGHT, e.isControlDown());
    }
    else if(e.getKeyCode() == KeyEvent.VK_LEFT){
      ruleCanvas.pan(KeyEvent.VK_LEFT, e.isControlDown());
    }

    else if(e.getKeyCode() == KeyEvent.VK_COMMA && e.isShiftDown()){
      ruleCanvas.decrementAxisRotationPoint();
      ruleCanvas.repaint();
    }

    else if(e.getKeyCode() == KeyEvent.VK_PERIOD && e.isShiftDown()){
      ruleCanvas.incrementAxisRotationPoint();
      ruleCanvas.repaint();
    }

    else if(e.getKeyCode() == KeyEvent.VK_COMMA){
      ruleCanvas.decrementSelectedPoint();
      ruleCanvas.repaint();
    }

    else if(e.getKeyCode() == KeyEvent.VK_PERIOD){
      ruleCanvas.incrementSelectedPoint();
      ruleCanvas.repaint();
    }
    //Moving cyclically through rules.
    else if(e.getKeyCode() == KeyEvent.VK_OPEN_BRACKET){
      // Open bracket calls cycleNextRule and close bracket calls cyclePreviousRule; unlike the
      // point keys, no repaint is requested here.
      ruleCanvas.cycleNextRule();
    }
    else if(e.getKeyCode() == KeyEvent.VK_CLOSE_BRACKET){
      ruleCanvas.cyclePreviousRule();
    }

  }



  /**
   * Required by KeyListener; releases and typed characters are ignored, so only keyPressed reacts.
   */
  @Override
  public void keyReleased(KeyEvent event) {

  }

  @Override
  public void keyTyped(KeyEvent event) {

  }
}
