/*
 * Keeps a Swing tree of server groups, servers and each server's threads in step with server
 * events, and flashes nodes through the shared Animator. Setup builds group and server nodes,
 * registers the tree as listener on each server and fills their thread children; serverChanged
 * then queues work on the event thread that either flashes a server with its ancestors or resyncs
 * its thread children. Two maps find the node of a server or a thread, and onRemoveUserObject
 * drops thread entries as nodes go. Animator calls back through stateChanged with the node to
 * repaint.
 */
package com.dalnelin.fixometer;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CoppeliaThreadTree
        extends ServerGroupTree
        implements ServerListener,
        Animator.AnimationListener {

    public CoppeliaThreadTree(ServerGroupList serverGroupList) {
        super(serverGroupList);

        setupGUI(serverGroupList);

        
       // A non-null tooltip registers the tree with the tooltip manager, so per-node tooltips can
       // appear.
       setToolTipText (""); 
    }

    /**
     * Group nodes go under the root in list order and server nodes under their group in index
     * order; each server's threads are filled at once, then the root is selected and expanded.
     */
    private void setupGUI(ServerGroupList serverGroupList) {
        Vector siteNames = serverGroupList.getServerGroupNames();
        for (int i = 0; i < siteNames.size(); i++) {
            String siteName = (String) siteNames.elementAt(i);
            ServerGroup serverGroup = serverGroupList.getServerGroup(siteName);
            DefaultMutableTreeNode serverGroupNode = new DefaultMutableTreeNode(serverGroup);
            ((DefaultTreeModel) getModel()).insertNodeInto(serverGroupNode, (DefaultMutableTreeNode) getModel().getRoot(), i);

            for (int j = 0; j < serverGroup.getNumServers(); j++) {
                Server server = serverGroup.getServer(j);
                server.addServerListener(this);

                DefaultMutableTreeNode serverNode = new DefaultMutableTreeNode(server);
                serversToNodes_.put(server, serverNode);
                ((DefaultTreeModel) getModel()).insertNodeInto(serverNode, serverGroupNode, j);

                addServerDetail(serverNode);
            } 
        } 

        TreePath pathToRoot = new TreePath(getModel().getRoot());
        setSelectionPath(pathToRoot);
        expandPath(pathToRoot);
    }


    /**
     * Every branch runs through invokeLater because Swing tree models are meant to be changed only
     * on the event dispatch thread, and server events may arrive on other threads.
     */
    public void serverChanged(ServerEvent se) {
        final DefaultMutableTreeNode serverNode = (DefaultMutableTreeNode) serversToNodes_.get(se.getSource());
        final Server server = (Server) se.getSource();

        switch (se.getType()) {
            // Type 0 stops any flashing thread nodes of this server, ungrafts its children,
            // reveals the server node and adds it and every ancestor up to the root to the
            // animation.
            case 0: 
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        
                        CoppeliaThread coppeliaThreads[] = server.getCoppeliaThreads();
                        if (coppeliaThreads != null) {
                            for (int i = 0; i < coppeliaThreads.length; i++) {
                                stopFlash(coppeliaThreads[i]);
                            }
                        }

                        ungraftChild(serverNode, null);

                        Object o[] = ((DefaultTreeModel) getModel()).getPathToRoot(serverNode);
                        TreePath tp = new TreePath(o);
                        // Expanding the parent makes the server node itself visible before
                        // scrolling to it.
                        expandPath(tp.getParentPath());
                        scrollPathToVisible(tp);

                        TreeNode node = serverNode;
                        // A do-while so the server node itself is added before its parents, ending
                        // after the root.
                        do {
                            Animator.addToAnimation(new Animator.AnimationRequest(CoppeliaThreadTree.this, node));
                            node = node.getParent();
                        } while (node != null);

                        ((DefaultTreeModel) getModel()).nodeChanged(serverNode);
                    }
                });

                break;

            case 1:
                // Queued behind a down notifier that may not have run yet; removes the server node
                // and its ancestors up to one with another flashing child from the animation.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        stopFlashUpward(CoppeliaThreadTree.this, serverNode);
                    }
                });
                

            // Types 2 and 3 rebuild the thread children against the server's current thread list
            // and repaint the server node.
            case 2:  
            case 3:

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        addServerDetail(serverNode);
                        
                        ((DefaultTreeModel) getModel()).nodeChanged(serverNode);
                    }
                });

                break;

            default:
                break;
        } 
    } 

    /**
     * Adds the thread's node and each ancestor to the animation, and returns at once when the node
     * is already in the animation.
     */
    private void startFlash(CoppeliaThread coppeliaThread) {
        TreeNode node = (DefaultMutableTreeNode) coppeliaThreadsToNodes_.get(coppeliaThread);
        if (Animator.isInAnimation(this, node)) {
            return;
        }

        while (node != null) {
            Animator.addToAnimation(new Animator.AnimationRequest(this, node));
            node = node.getParent();
        }

         
    } 

    /**
     * Removes the thread's node and each ancestor from the animation, and does nothing when the
     * node is not animating.
     */
    private void stopFlash(CoppeliaThread coppeliaThread) {
        TreeNode node = (DefaultMutableTreeNode) coppeliaThreadsToNodes_.get(coppeliaThread);
        if (!Animator.isInAnimation(this, node)) {
            return;
        }

        while (node != null) {
            Animator.removeFromAnimation(this, node);
            node = node.getParent();
        }
    }

    /**
     * Animator callback where o is a tree node; nodeChanged is queued on the event thread so that
     * node repaints.
     */
    public void stateChanged(Object o) {
        final Object final_o = o;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((DefaultTreeModel) getModel()).nodeChanged((TreeNode) final_o);
            }
        });
    }

    /**
     * Removes thread nodes whose thread the server no longer reports, then inserts new ones in
     * name order. Matching uses equals, so server and name must both agree; a null thread array
     * removes every child and adds none.
     */
    private void addServerDetail(DefaultMutableTreeNode serverNode) {
        Server server = (Server) serverNode.getUserObject();

        CoppeliaThread coppeliaThreads[] = server.getCoppeliaThreads();
        // A copy of the children, since stale ones are ungrafted while it is walked.
        Enumeration existingChildren = Collections.enumeration(Collections.list(serverNode.children()));
        Vector foundCoppeliaThreads = new Vector();
        while (existingChildren.hasMoreElements()) {
            DefaultMutableTreeNode coppeliaThreadNode = (DefaultMutableTreeNode) existingChildren.nextElement();
            boolean found = false;
            if (coppeliaThreads != null) {
                for (int i = 0; i < coppeliaThreads.length; i++) {
                    if (coppeliaThreads[i].equals(coppeliaThreadNode.getUserObject())) {
                        found = true;
                        break;
                    }
                }
            }
            if (found == false) {
                ungraftChild(serverNode, coppeliaThreadNode);
            } else {
                foundCoppeliaThreads.addElement(coppeliaThreadNode.getUserObject());
            }
        } 

        if (coppeliaThreads == null) {
            return;
        }

        // Threads already present keep their existing nodes; only new ones are inserted.
        for (int i = 0; i < coppeliaThreads.length; i++) {
            int ndx = foundCoppeliaThreads.indexOf(coppeliaThreads[i]);
            if (ndx >= 0) {
                continue;
            }

            DefaultMutableTreeNode coppeliaThreadNode = new DefaultMutableTreeNode(coppeliaThreads[i]);

            int j;
            // Finds the first child whose name sorts after the new thread; with children a and c,
            // adding b stops at j=1 so b lands between them, and a name after all children goes at
            // the end.
            for (j = 0; j < serverNode.getChildCount(); j++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) serverNode.getChildAt(j);
                if (((Comparable) child.getUserObject()).compareTo(((Object) coppeliaThreads[i])) > 0) {
                    break;
                }
            }

            ((DefaultTreeModel) getModel()).insertNodeInto(coppeliaThreadNode, serverNode, j);
            // Registers the node so startFlash and stopFlash can find it by thread.
            coppeliaThreadsToNodes_.put(coppeliaThreads[i], coppeliaThreadNode);

        } 

    } 

    /**
     * Drops a removed node's thread from the thread map so its entry does not stay behind.
     */
    protected void onRemoveUserObject(Object o) {
        coppeliaThreadsToNodes_.remove(o);
    }


    /**
     * Server to its tree node, filled once in setupGUI and read by serverChanged.
     */
    private Hashtable serversToNodes_ = new Hashtable();
    /**
     * Thread to its tree node, keyed by server and name through CoppeliaThread's hashCode and
     * equals.
     */
    private Hashtable coppeliaThreadsToNodes_ = new Hashtable();

}
