/*
 * Shows a table of sessions (Connection items) for the servers, groups or connections selected in
 * a ServerGroupTree, with a two-part renderer for connection cells and a colour-coded status
 * column. selectedObjectChanged hands the selection to the inherited load, and extractItems turns
 * one Server, Group or Connection into its connections. A popup trigger over a Connection row
 * stores that row in popupRow_ and shows a CommandsMenu. actionPerformed asks for confirmation of
 * five disruptive commands, then runs the command against popupRow_ on a separate thread.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.ConnectState;
import com.dalnelin.appia.middleware.SessionInfo;
import com.dalnelin.appia.protocols.fix.FIXSessionInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class SessionDetail extends com.dalnelin.fixometer.ServerDetail implements ServerGroupTreeListener, ActionListener {

  /**
   * Given this component at construction and reconfigured for the clicked item right before each
   * popup is shown.
   */
  private CommandsMenu commandsMenu=new CommandsMenu(true,this);
  /**
   * Row of the most recent popup; actionPerformed reads it to decide which session a command
   * targets.
   */
  private int popupRow_;
  /**
   * Assigned in createModel and used by the event handlers and the status renderer.
   */
  private SessionDetailModel model_;

  SessionDetail() {
    super("Session Detail",true,true);
    setDefaultRenderer(Connection.class, new ConnectionRenderer(this));
    setDefaultRenderer(ConnectState.class, new StatusRenderer(model_));
  }

	protected com.dalnelin.fixometer.ServerDetailModel createModel() {
    // Keeps the created model in model_ as well as returning it, so this class can call
    // SessionDetailModel methods without casting.
    model_=new SessionDetailModel(this, new SessionGridInfo());
    return model_;
  }

  protected void onModelSet() {
  }

  public void processMouseEvent(MouseEvent me) {
    if (me.isPopupTrigger()) {
      // Only popup triggers are intercepted; the row under the pointer is stored so that a later
      // command acts on it.
      popupRow_=this.rowAtPoint(new Point(me.getX(),me.getY()));
      // rowAtPoint gives -1 when no row is under the pointer; only rows above 0 can open the menu.
      if (popupRow_>0) {
        // Reads the item in the model's identifying column for that row; only a Connection gets
        // the menu.
        ServerDetailItem connection=(ServerDetailItem)model_.getValueAtRaw(popupRow_,model_.getIdentifyingColumnNumber());
        if (connection instanceof Connection) {
          commandsMenu.customize(connection);
          ((JPopupMenu)commandsMenu.getMenu()).show(this,me.getX(),me.getY());
          // Returning without calling super keeps this press from also being handled as an
          // ordinary table click.
          return;
        }
      }
    }
    super.processMouseEvent(me);
  }

  public String getToolTipText(MouseEvent me) {
    Point pt=new Point(me.getX(),me.getY());
    // The model supplies the text for the pointer position, so each cell can have its own tooltip.
    return model_.getToolTipText(pt);
  }

  public Point getToolTipLocation(MouseEvent me)  {
    // Places the tooltip 20 pixels below the pointer.
    return new Point(me.getX(),me.getY()+20);
  }

  protected Vector extractItems(ServerEntity se) {
    Vector v=new Vector();
    Connection[] connections=null;
    // A non-primary server contributes nothing, so selecting one yields an empty list.
    if (se instanceof Server) {
      if (((Server)se).isPrimary()) {
        connections=((Server)se).getConnections();
      }
    }
    else if (se instanceof Group) {
      connections=((Group)se).getConnections();
    }
    else if (se instanceof Connection) {
      connections=new Connection[] { ((Connection)se) };
    }
    else  {
      // Any entity other than a Server, Group or Connection is rejected rather than ignored.
      throw new java.lang.IllegalStateException();
    }
    // connections is still null for a non-primary server, so the copy loop is guarded.
    if (connections!=null) {
      for (int i=0;i<connections.length;++i) {
        v.addElement(connections[i]);
      }
    }
    return v;
  }

  /* must be an array of either Servers,Groups or Connections (i.e. ServerDetailItems) */
  public void selectedObjectChanged(ServerGroupTreeEvent sgte) {
    Object[] o=sgte.getSelectedObjects();
    load(o);
  }

  public void actionPerformed(ActionEvent ae) {
    final String command=ae.getActionCommand();
    // These five commands need a Yes first; any other command runs at once.
    if (command.equals("DISCONNECT") || command.equals("HOLD") || command.equals("SERVICE_DOWN") || command.equals("SUSPEND") || command.equals("END_OF_DAY")) {
      int answer=JOptionPane.showConfirmDialog(this,"Are You Sure ?","Confirm",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
      // Closing the dialog counts as No.
      if ((answer==JOptionPane.NO_OPTION)||(answer==JOptionPane.CLOSED_OPTION)) {
        return;//answer was no
      }
    }
    // Runs outside the Swing event thread so a slow command does not freeze the UI; popupRow_ is
    // read when the thread runs, so it names the row of the latest popup at that moment.
    Thread t=new Thread() {
      public void run() {
        model_.doCommand(popupRow_,command);
      }
    };
    t.start();
  }

  /**
   * Draws a connection cell as a bold "[group]" label, a 5-pixel gap and then the connection text,
   * using the same selected and unselected colour scheme as DefaultTableCellRenderer.
   */
  private class ConnectionRenderer extends JPanel implements TableCellRenderer, Serializable {

    private Border noFocusBorder;
    private Color unselectedForeground;
    private Color unselectedBackground;
    JLabel groupLabel = new JLabel();
    JLabel connectionLabel = new JLabel();

    /**
     * Fonts are copied from the table here; the group label uses the bold form of the same face
     * and size.
     */
    ConnectionRenderer(JTable table) {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      noFocusBorder = new EmptyBorder(1, 2, 1, 2);
      setOpaque(true);
      setBorder(noFocusBorder);
      Font tableFont=table.getFont();
      groupLabel.setFont(new Font(tableFont.getName(),Font.BOLD,tableFont.getSize()));
      connectionLabel.setFont(tableFont);
      add(groupLabel);
      add(Box.createHorizontalStrut(5));
      add(connectionLabel);
    }

    /**
     * The null checks matter because JPanel's constructor calls updateUI, which reaches this
     * method before the label fields are initialized; the colour given here also becomes the
     * remembered unselected foreground.
     */
    public void setForeground(Color c) {
      super.setForeground(c);
      if (groupLabel!=null) {groupLabel.setForeground(c);}
      if (connectionLabel!=null) {connectionLabel.setForeground(c);}
      unselectedForeground = c;
    }

    public void setBackground(Color c) {
      super.setBackground(c);
      if (groupLabel!=null) {groupLabel.setBackground(c);}
      if (connectionLabel!=null) {connectionLabel.setBackground(c);}
      unselectedBackground = c;
    }

    /**
     * Clearing the remembered colours to null makes unselected cells fall back to the table's own
     * colours after a look-and-feel change.
     */
    public void updateUI() {
      super.updateUI();
      setForeground(null);
      setBackground(null);
      if (groupLabel!=null) {
        groupLabel.setForeground(null);
        groupLabel.setBackground(null);
      }
      if (connectionLabel!=null) {
        connectionLabel.setForeground(null);
        connectionLabel.setBackground(null);
      }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Colours are set through super and on each label directly rather than through the
      // overrides, so painting a selected row never overwrites the remembered unselected colours.
      if (isSelected) {
        Color fore=table.getSelectionForeground();
        Color back=table.getSelectionBackground();
        super.setForeground(fore);
        groupLabel.setForeground(fore);
        connectionLabel.setForeground(fore);
        super.setBackground(back);
        groupLabel.setBackground(back);
        connectionLabel.setBackground(back);
      }
      else {
        if (unselectedForeground != null) {
          super.setForeground(unselectedForeground);
          groupLabel.setForeground(unselectedForeground);
          connectionLabel.setForeground(unselectedForeground);
        }
        else {
          Color fore=table.getForeground();
          super.setForeground(fore);
          groupLabel.setForeground(fore);
          connectionLabel.setForeground(fore);
        }
        if (unselectedBackground != null) {
          super.setBackground(unselectedBackground);
          groupLabel.setBackground(unselectedBackground);
          connectionLabel.setBackground(unselectedBackground);
        }
        else {
          Color back=table.getBackground();
          super.setBackground(back);
          groupLabel.setBackground(back);
          connectionLabel.setBackground(back);
        }
      }
      // A focused cell gets the look-and-feel focus border; other cells get the empty 1/2-pixel
      // border.
      if (hasFocus) {
        setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
      }
      else {
        setBorder(noFocusBorder);
      }
      setValue(value);
      return this;
    }

    /**
     * A null value gives an empty cell; a Connection in group G1 with text C1 renders as "[G1]"
     * then "C1", and any other item shows only its own text.
     */
    private void setValue(Object value) {
      if (value==null) {
        groupLabel.setText("");
        connectionLabel.setText("");
        return;
      }
      // Any non-null value must be a ServerDetailItem, or this cast fails.
      ServerDetailItem connection=(ServerDetailItem)value;
      Group group=null;
      if (connection instanceof Connection) {
        group=((Connection)connection).getGroup();
      }

      groupLabel.setText(group==null?"":"[" + group.toString() + "]");
      connectionLabel.setText(connection.toString());
    }
  }

  /**
   * Colours the status column from the row's ConnectState plus flags from the session info.
   * getTableCellRendererComponent computes the flags, and then the superclass call invokes
   * setValue, so the flags must be set before that call.
   */
  private class StatusRenderer extends DefaultTableCellRenderer {
    SessionDetailModel model_;
    boolean heldConnection,serviceDown,suspended,normalLogout;

    StatusRenderer(SessionDetailModel model) {
      model_=model;
      setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Looks up the row's item in the model; only a Connection has session info to read.
      connection=model_.getConnection(row);
      SessionInfo sessionInfo=null;
      if (connection instanceof Connection) {
        sessionInfo=(SessionInfo)connection.getInfo();
      }
      heldConnection=(sessionInfo!=null? sessionInfo.getHoldFlag() : false);
      serviceDown=(sessionInfo!=null? sessionInfo.getServiceDownFlag() : false);
      suspended=(sessionInfo!=null? sessionInfo.getSuspendFlag() : false);
      // Without FIX session info, normalLogout defaults to true, so a disconnected state shows
      // DISCONNECTED rather than DOWN.
      normalLogout=(sessionInfo!=null && sessionInfo instanceof FIXSessionInfo? ((FIXSessionInfo)sessionInfo).getNormalLogoutFlag() : true);
      return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
    }

    public void setValue(Object value) {
      ConnectState cs=(ConnectState)value;
      // Hold, service-down and suspend take priority over the connect state; with hold and suspend
      // both set, the cell reads ON HOLD/SUSPENDED on orange.
      if (heldConnection || serviceDown || suspended) {
        setForeground(Color.white);
        setBackground(new Color(255, 140, 0));
        String str="";
        if (heldConnection) {
          str+="ON HOLD";
        }
        if (serviceDown) {
          if (str.length()>0) {str+="/";}
          str+="SERVICE DOWN";
        }
        if (suspended) {
          if (str.length()>0) {str+="/";}
          str+="SUSPENDED";
        }
        setText(str);
        return;
      }
      // With no state, the cell is blank white.
      if (cs==null) {
        setForeground(Color.black);
        setBackground(Color.white);
        setText("");
        return;
      }
      switch(cs.getState()) {
        case ConnectState.SOCKET_CONNECTED:
          setForeground(Color.white);
          setBackground(Color.magenta);
          setText("SOCKET CONNECTION");
          break;
        case ConnectState.LOGON_RECEIVED:
          setForeground(Color.black);
          setBackground(Color.lightGray);
          setText("RECEIVED LOGON");
          break;
        case ConnectState.DISCONNECTED:
          // A normal FIX logout shows DISCONNECTED; any other disconnection shows DOWN.
          if (normalLogout) {
            setForeground(Color.red);
            setBackground(Color.yellow);
            setText("DISCONNECTED");
          }
          else {
            // While the row is animating, the phase where Animator.animationState_ is false uses
            // red on white, so the cell alternates as the flag changes.
            if (Animator.isInAnimation(model_,connection) && Animator.animationState_==false) {
              setForeground(Color.red);
              setBackground(Color.white);
            }
            else {
              setForeground(Color.white);
              setBackground(Color.red);
            }
            setText("DOWN");
          }
          break;
        case ConnectState.UNKNOWN:
          setForeground(Color.red);
          setBackground(Color.yellow);
          setText("???");
          break;
        case ConnectState.LOGON_SENT:
          setForeground(Color.blue);
          setBackground(Color.cyan);
          setText("SENT LOGON");
          break;
        case ConnectState.CONNECTED:
          // An animating UP row alternates the same way, showing yellow on red in the false phase.
          if (Animator.isInAnimation(model_,connection) && Animator.animationState_==false) {
            setForeground(Color.yellow);
            setBackground(Color.red);
          }
          else {
            setForeground(Color.white);
            setBackground(new Color(147,198,132));
          }
          setText("UP");
          break;
      }
    }

    /**
     * Set by getTableCellRendererComponent for the row being painted, and read by setValue for the
     * animation check.
     */
    ServerDetailItem connection;
  }
};
