/*
 * Draws each node of a server-group tree, choosing the icon from the type of the node's user
 * object, relabelling list nodes by the kind of tree, and painting the text red in one animation
 * phase. The constructor loads the icons once. When the owning tree is also an
 * Animator.AnimationListener, the constructor keeps it so that each paint can ask Animator whether
 * that node is animating. Each paint starts from the default renderer's result and then replaces
 * only the icon, the text and the foreground.
 */
package com.dalnelin.fixometer;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class ServerGroupTreeCellRenderer extends DefaultTreeCellRenderer {

  /**
   * Set only when the owning tree implements Animator.AnimationListener; while it is null, nodes
   * are never drawn red.
   */
  private Animator.AnimationListener animationListener_=null;

  ServerGroupTreeCellRenderer(ServerGroupTree serverGroupTree) {
    if (serverGroupTree instanceof Animator.AnimationListener) {
      animationListener_=(Animator.AnimationListener)serverGroupTree;
    }
    // Icons load in this order; if one load throws, the exception is printed and that icon and
    // every later one stay null, so those nodes show no icon.
    try {
      // sets the inherited open/closed icons, so the default rendering uses them too
      openIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/orange_open.gif");
      closedIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/orange_closed.gif");
      primaryServerIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/master.gif");
      slaveServerIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/slave.gif");
      serverDownIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/downarrow.gif");
      groupIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/group.gif");
      middlewareIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/middleware.gif");
      queueIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/queue.gif");
      appiaThreadIcon = com.dalnelin.gui.beans.Icons.getIconFromFileOnPath("/icons/spool.gif");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Called first so the text, selection colours and default icon are set fresh for this row; the
    // branches below override only what they need, and the reset foreground also clears any red
    // left from an earlier paint.
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    // Every node must be a DefaultMutableTreeNode, or this cast fails.
    Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
    if (userObject instanceof ServerGroupList || userObject instanceof ServerGroup) {
      //figure out which icon to use, i.e. open or closed
      if (expanded) {
        setIcon(openIcon);
      }
      else {
        setIcon(closedIcon);
      }
      // The label depends on the tree subclass; for any other tree the text stays as the default
      // renderer set it.
      if (userObject instanceof ServerGroupList) {
        if (tree instanceof com.dalnelin.fixometer.SessionTree) {
          setText("Sessions");
        }
        else if (tree instanceof com.dalnelin.fixometer.MiddlewareTree) {
          setText("Middleware Connections");
        }
        else if (tree instanceof com.dalnelin.fixometer.QueueTree) {
          setText("Blocking & Sequence Queues");
        }
        else if (tree instanceof com.dalnelin.fixometer.AppiaThreadTree) {
          setText("Threads");
        }
      }
    }
    else if (userObject instanceof Server) {
      Server server = (Server) userObject;
      // A dead server gets the down icon even if it is primary; otherwise primary or slave decides
      // the icon.
      if (server.isDead()) {
        setIcon(serverDownIcon);
      }
      else if (server.isPrimary()) {
        setIcon(primaryServerIcon);
      }
      else {
        setIcon(slaveServerIcon);
      }
    }
    else if (userObject instanceof Group) {
      setIcon(groupIcon);
    }
    else if (userObject instanceof Middleware) {
      setIcon(middlewareIcon);
    }
    else if (userObject instanceof MiddlewareInboundQueueInfo || userObject instanceof Queue) {
      setIcon(queueIcon);
    }
    else if (userObject instanceof BlockingQueueGroup) {
      setIcon(queueIcon);
    }
    else if (userObject instanceof SequenceQueueGroup) {
      setIcon(queueIcon);
    }
    else if (userObject instanceof AppiaThread) {
      setIcon(appiaThreadIcon);
    }

    // Red is applied only when a listener exists, Animator.animationState_ is true and this node
    // is animating, so an animating node alternates between red and its normal colour as that flag
    // changes.
    if (animationListener_!=null && Animator.animationState_ && Animator.isInAnimation(animationListener_,value)) {
      setForeground(Color.red);
    }

    return this;
  }

  private Icon openIcon_;
  private Icon closedIcon_;

  //icons for tree entries
  private Icon primaryServerIcon;
  private Icon slaveServerIcon;
  private Icon serverDownIcon;
  private Icon groupIcon;
  private Icon middlewareIcon;
  private Icon queueIcon;
  private Icon appiaThreadIcon;
};
