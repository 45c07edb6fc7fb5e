/*
 * A Swing tree whose root stands for the whole group list, with a child for each group and a
 * grandchild for each server. Subclasses add detail nodes under each server. The model is filled
 * later on the event thread, and the tree listens to its own selection and to every server. Each
 * selection change gathers the user objects of the selected nodes, stores them as the last
 * selection and passes them to registered ServerGroupTreeListeners. A listener added later gets
 * the current selection at once. Helpers cover tooltips, stopping flash animations up the tree and
 * recursive node removal.
 */
package com.dalnelin.fixometer;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

abstract class ServerGroupTree extends JTree implements TreeSelectionListener, ServerListener {
    protected Hashtable objectsToNodes_ = new Hashtable();
    /**
     * Maps each Server to its tree node. Filled in setupGUI.
     */
    protected Hashtable serversToNodes_ = new Hashtable();
    private ServerGroupList serverGroupList_;
    private DefaultTreeModel model_;
    private Vector serverGroupTreeListeners_ = new Vector();
    /**
     * Null until the first selection event, so a listener added before then gets an event that
     * carries null.
     */
    private volatile Object[] lastComponents_;
    private ServerGroupTreeCellRenderer cellRenderer_ = new ServerGroupTreeCellRenderer(this);

    protected ServerGroupTree(ServerGroupList serverGroupList) {
        this.serverGroupList_ = serverGroupList;
        this.setCellRenderer(this.cellRenderer_);
        DefaultMutableTreeNode root = new FIXometerTreeNode(this.serverGroupList_);
        this.model_ = new DefaultTreeModel(root);
        // Runs on the event thread after construction. The selection listener is added before
        // setupGUI, so selecting the root there fires valueChanged.
        SwingUtilities.invokeLater(new Runnable(){

            public void run() {
                ServerGroupTree.this.setModel(ServerGroupTree.this.model_);
                ServerGroupTree.this.addTreeSelectionListener(ServerGroupTree.this);
                ServerGroupTree.this.setupGUI(ServerGroupTree.this.serverGroupList_);
                // A non-null tooltip text registers the tree with the tooltip manager, so
                // getToolTipText(MouseEvent) is consulted.
                ServerGroupTree.this.setToolTipText("");
            }
        });
    }

    private void setupGUI(ServerGroupList serverGroupList) {
        Vector serverGroupNames = serverGroupList.getServerGroupNames();
        for (int i = 0; i < serverGroupNames.size(); ++i) {
            String siteName = (String)serverGroupNames.elementAt(i);
            ServerGroup serverGroup = serverGroupList.getServerGroup(siteName);
            DefaultMutableTreeNode serverGroupNode = new FIXometerTreeNode(serverGroup);
            // insertNodeInto at index i keeps configuration order and fires model events for the
            // view.
            this.model_.insertNodeInto(serverGroupNode, (DefaultMutableTreeNode)this.model_.getRoot(), i);
            for (int j = 0; j < serverGroup.getNumServers(); ++j) {
                Server server = serverGroup.getServer(j);
                server.addServerListener(this);
                DefaultMutableTreeNode serverNode = new FIXometerTreeNode(server);
                this.serversToNodes_.put(server, serverNode);
                this.model_.insertNodeInto(serverNode, serverGroupNode, j);
                // Subclass hook, called once the server node is in the model.
                this.addServerDetail(serverNode);
            }
        }
        TreePath pathToRoot = new TreePath(this.model_.getRoot());
        // Selecting the root fires valueChanged, so listeners start with the ServerGroupList as
        // the selection.
        this.setSelectionPath(pathToRoot);
        this.expandPath(pathToRoot);
    }

    protected abstract void addServerDetail(DefaultMutableTreeNode serverNode);

    /**
     * Duplicates are ignored. A new listener gets the last selection at once, under the same lock
     * that firing uses.
     */
    void addServerGroupTreeListener(ServerGroupTreeListener sgtl) {
        synchronized (this.serverGroupTreeListeners_) {
            if (!this.serverGroupTreeListeners_.contains(sgtl)) {
                this.serverGroupTreeListeners_.addElement(sgtl);
                sgtl.selectedObjectChanged(new ServerGroupTreeEvent(this, this.lastComponents_));
            }
        }
    }

    void removeServerGroupTreeListener(ServerGroupTreeListener sgtl) {
        synchronized (this.serverGroupTreeListeners_) {
            if (this.serverGroupTreeListeners_.contains(sgtl)) {
                this.serverGroupTreeListeners_.removeElement(sgtl);
            }
        }
    }

    public void valueChanged(TreeSelectionEvent tse) {
        TreePath [] tp = this.getSelectionPaths();
        if (tp == null) {
            tp = new TreePath[0];
        }
        // Two passes: count the selected paths, then fill an array of that size. For example, two
        // selected server rows give an array of two Server objects. A node with a null last
        // component leaves its slot null.
        int selectCount = 0;
        for (int i = 0; i < tp.length; ++i) {
            if (!this.isPathSelected(tp[i])) continue;
            ++selectCount;
        }
        Object[] components = new Object[selectCount];
        int selectNdx = 0;
        for (int i = 0; i < tp.length; ++i) {
            if (!this.isPathSelected(tp[i])) continue;
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode)tp[i].getLastPathComponent();
            if (dmtn == null) continue;
            components[selectNdx++] = dmtn.getUserObject();
        }
        // Published once filled: a listener added from another thread reads it at once.
        this.lastComponents_ = components;
        this.fireSelectedObjectChanged();
    }

    private void fireSelectedObjectChanged() {
        synchronized (this.serverGroupTreeListeners_) {
            ServerGroupTreeEvent sgte = new ServerGroupTreeEvent(this, this.lastComponents_);
            for (int i = 0; i < this.serverGroupTreeListeners_.size(); ++i) {
                ServerGroupTreeListener sgtl = (ServerGroupTreeListener)this.serverGroupTreeListeners_.elementAt(i);
                sgtl.selectedObjectChanged(sgte);
            }
        }
    }

    /**
     * Setting x to the negated tree offset keeps the current horizontal scroll, so only the
     * vertical position follows the path.
     */
    public void scrollPathToVisible(TreePath path) {
        if (path != null) {
            this.makeVisible(path);
            Rectangle bounds = this.getPathBounds(path);
            if (bounds != null) {
                bounds.x = -this.getX();
                this.scrollRectToVisible(bounds);
                if (this.accessibleContext != null) {
                    ((JTree.AccessibleJTree)this.accessibleContext).fireVisibleDataPropertyChange();
                }
            }
        }
    }

    /**
     * Only rows that hold a Server show a tooltip, their detailed name. Blank space and other rows
     * show none.
     */
    public String getToolTipText(MouseEvent me) {
        int x = me.getX();
        int y = me.getY();
        if (this.getRowForLocation(x, y) == -1) {
            return null;
        }
        TreePath curPath = this.getPathForLocation(x, y);
        Object o = ((DefaultMutableTreeNode)curPath.getPathComponent(curPath.getPathCount() - 1)).getUserObject();
        if (o instanceof Server) {
            return ((Server)o).getDetailedName();
        }
        return null;
    }

    /**
     * Called with the user object of each removed node. The default does nothing.
     */
    protected void onRemoveUserObject(Object o) {
    }

    /**
     * Stops the node flashing for the listener, then each ancestor up to one that still has
     * another flashing child. A node holds a request for each flashing node under it, so all of
     * them go.
     */
    protected void stopFlashUpward(Animator.AnimationListener al, TreeNode node) {
        while (node != null) {
            while (Animator.isInAnimation(al, node))
                Animator.removeFromAnimation(al, node);
            node = node.getParent();
            for (int i = 0; node != null && i < node.getChildCount(); i++)
                if (Animator.isInAnimation(al, node.getChildAt(i)))
                    return;
        }
    }

    /**
     * With a child given, removes that child and its subtree. With null, removes every child of
     * node but keeps node itself. Children are collected first because each removal shifts
     * indices. Recursion removes descendants before their parent, so onRemoveUserObject sees the
     * deepest objects first.
     */
    protected void ungraftChild(DefaultMutableTreeNode node, DefaultMutableTreeNode child) {
        Vector<DefaultMutableTreeNode> nodesToKill = new Vector<DefaultMutableTreeNode>();
        if (child != null) {
            nodesToKill.addElement(child);
        } else {
            int childCount = this.model_.getChildCount(node);
            for (int i = 0; i < childCount; ++i) {
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode)this.model_.getChild(node, i);
                nodesToKill.addElement(tn);
            }
        }
        for (int i = 0; i < nodesToKill.size(); ++i) {
            DefaultMutableTreeNode tn = nodesToKill.elementAt(i);
            this.ungraftChild(tn, null);
            this.model_.removeNodeFromParent(tn);
            Object userObject = tn.getUserObject();
            if (userObject == null) continue;
            this.onRemoveUserObject(userObject);
        }
    }
}
