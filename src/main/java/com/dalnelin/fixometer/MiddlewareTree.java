/*
 * Keeps a Swing tree of servers, their middlewares and each middleware's inbound queues in step
 * with ServerEvent notifications. It flashes nodes through Animator to signal dead servers and
 * inbound queues over a size threshold. serverChanged is the entry point: node edits are queued
 * onto the event thread with invokeLater, while the queue-size alarm checks in the
 * connection-stats case run directly in the caller. addServerDetail reconciles a server node's
 * children with the server's current middlewares and queues, registering new nodes in
 * objectsToNodes_ so the flash helpers and showMiddleware can find them by value-equal keys. A
 * started flash covers a node and every ancestor up to the root, and stateChanged, the
 * AnimationListener callback, repaints a node on the event thread.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.middleware.InboundQueueInfo;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Implement the tree showing Servers and their attached Middlewares and InboundQueues
 */
public class MiddlewareTree extends ServerGroupTree
        implements Animator.AnimationListener {

    /**
     * Source of the per-server-group inbound queue threshold read in the connection-stats case.
     */
    private FIXometerConfig fc_ = FIXometerConfig.instance();

    /**
     *  Construct a tree using the provided ServerGroupList
     */
    public MiddlewareTree(ServerGroupList serverGroupList) {
        super(serverGroupList);
    }

    /**
     * Looks up the server's node in serversToNodes_ by event source and dispatches on the event
     * type; other event types fall through the switch untouched.
     */
    public void serverChanged(ServerEvent event) {
        DefaultMutableTreeNode serverNode = (DefaultMutableTreeNode)serversToNodes_.get(event.getSource());
        final Server server = (Server)event.getSource();
        switch(event.getType()) {
        case ServerEvent.SERVER_DEAD:
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The dead server has already dropped its middlewares; the tree still holds them.
                    Middleware[] middlewares = new Middleware[serverNode.getChildCount()];
                    for (int i = 0; i < middlewares.length; i++)
                        middlewares[i] = (Middleware)((DefaultMutableTreeNode)serverNode.getChildAt(i)).getUserObject();
                    if (middlewares != null) {
                        for (int i = 0; i < middlewares.length; i++) {
                            // Stop flashing the inbound queues of a defunct server
                            InboundQueueInfo[] iqis = middlewares[i].getInboundQueueInfo();
                            // Each key is rebuilt from server, middleware and session ID; it must
                            // equal the key stored by addServerDetail for stopFlash's lookup to
                            // find the node.
                            for (int j = 0; j < iqis.length; j++)
                                stopFlash(new MiddlewareInboundQueueInfo(server,
                                                                         middlewares[i],
                                                                         iqis[j].getSessionID()));
                        }
                    }
                    // Queue flashing is stopped first, while those queue nodes are still children
                    // here. This null-child call is the same one addServerDetail uses to drop all
                    // of a standby's middlewares.
                    ungraftChild(serverNode, null);

                    Object[] pathToRoot = ((DefaultTreeModel)getModel()).
						getPathToRoot(serverNode);
                    TreePath tp = new TreePath(pathToRoot);
                    // Expands the parent so the server node itself shows without opening its own
                    // children, then scrolls to it.
                    expandPath(tp.getParentPath());
                    scrollPathToVisible(tp);
                    // Adds the server node and every ancestor up to the root to the animation, so
                    // each enclosing level flashes as well.
                    TreeNode node = serverNode;
                    do {
                        Animator.addToAnimation
                            (new Animator.AnimationRequest(MiddlewareTree.this, node));
                        node = node.getParent();
                    } while (node != null);

                    ((DefaultTreeModel)getModel()).nodeChanged(serverNode);
                }
            });
            break;                
        case ServerEvent.SERVER_ALIVE:
            // Queued behind a down notifier that may not have run yet, so a server that goes down
            // and comes straight back keeps no flashing.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Stops animation on the server node and on each ancestor up to one with
                    // another flashing child.
                    stopFlashUpward(MiddlewareTree.this, serverNode);
                }
            });
        // SERVER_ALIVE has no break, so it continues into this case and the server's detail is rebuilt.
        case ServerEvent.SERVER_HA_STATUS_CHANGED:
            // Rebuilds the children from the server's current middlewares, then nodeChanged
            // redraws the server's own label.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addServerDetail(serverNode);
                    ((DefaultTreeModel)getModel()).nodeChanged(serverNode);
                }
            });
            break;
        case ServerEvent.SERVER_CONNECTION_STATS_UPDATE:
            // Standby servers are skipped: addServerDetail shows no middlewares for them, so they
            // have no queue nodes to flash.
            if (!server.isPrimary())
                return;

        	// Handle session queue size alarms
            int blockReference = server.getServerGroup().getBlockReference();
            // The threshold is looked up per server group, keyed by the group's block reference.
            int queuedInThreshold = fc_.getInt(blockReference, 16);
            Middleware[] mis = server.getMiddlewares();
            if (mis != null) {
                for (int i = 0; i < mis.length; i++)
                {
                    InboundQueueInfo[] iqis = mis[i].getInboundQueueInfo();
                    for (int j = 0; j < iqis.length; j++) {
                        // Reset for each queue, so each queue's alarm and flash follow only its
                        // own size.
                        boolean queuesOverThreshold = false;
                        MiddlewareInboundQueueInfo miqi = new MiddlewareInboundQueueInfo(server,
                                                                                         mis[i],
                                                                                         iqis[j].getSessionID());
                        // Example with a threshold of 100: a size of 100 stops the alarm, while
                        // 101 sounds it; the boundary value counts as within limits.
                        if (iqis[j].getQueueSize() <= queuedInThreshold) {
                            Alarm.connectionOverThresholdAlarm_.stopAlarm(miqi);
                        } else {
                            queuesOverThreshold = true;
                            Alarm.connectionOverThresholdAlarm_.soundAlarm(miqi);
                        }
                        // startFlash returns at once if the node already animates, and stopFlash
                        // if it does not, so repeated updates in the same state change nothing.
                        if (queuesOverThreshold)
                            startFlash(miqi);
                        else
                            stopFlash(miqi);
                    }
                }
            }
            // Refreshing the detail afterwards adds nodes for newly reported queues and drops
            // vanished ones.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addServerDetail(serverNode);
                    ((DefaultTreeModel)getModel()).nodeChanged(serverNode);
                }
            });
            break;
        }
    }


    /**
     * Adds the queue's node and every ancestor to the animation, for example queue, middleware,
     * server, the group levels and the root. If the node already animates, the method returns
     * without touching the ancestors.
     */
    private void startFlash(MiddlewareInboundQueueInfo miqi)
    {
        TreeNode node = (DefaultMutableTreeNode)objectsToNodes_.get(miqi);
        if (Animator.isInAnimation(this, node))
            return;
        while (node != null) {
            Animator.addToAnimation(new Animator.AnimationRequest(this,node));
            node = node.getParent();
        }
    }


    /**
     * Stops the queue's node and each ancestor that has no other flashing child. If the node is
     * not animating, it returns early.
     */
    private void stopFlash(MiddlewareInboundQueueInfo miqi)
    {
        TreeNode node = (DefaultMutableTreeNode)objectsToNodes_.get(miqi);
        if (!Animator.isInAnimation(this, node))
            return;
        stopFlashUpward(this, node);
    }


    /**
     * Each state change of an animated node becomes a nodeChanged on the event thread, so the tree
     * repaints that node.
     */
    public void stateChanged(final Object changedNode) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((DefaultTreeModel)getModel()).nodeChanged((TreeNode)changedNode);
            }
        });
    }


     // Add detail to an already created server node.
    // note that the sorting of nodes is going to have to taken care of
    // here, since changes to this tree may add new middlewares or
    // inboundqueueinfos, and these should be inserted in the correct place
    protected void addServerDetail(DefaultMutableTreeNode serverNode) {
        Server server = (Server)serverNode.getUserObject();
        if (!server.isPrimary()) {
            // A standby shows no middlewares: drop any it showed while it was primary.
            Enumeration nodes = serverNode.depthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                Object o = ((DefaultMutableTreeNode)nodes.nextElement()).getUserObject();
                if (o instanceof MiddlewareInboundQueueInfo)
                    stopFlash((MiddlewareInboundQueueInfo)o);
            }
            ungraftChild(serverNode, null);
            return;
        }
        // First pass: splits the existing middleware children into those the server still reports,
        // matched with equals, and those it no longer reports.
        Middleware[] middlewares = server.getMiddlewares();
        Enumeration existingChildren = serverNode.children();
        Vector foundMiddlewares = new Vector();
        Vector foundMiddlewareNodes = new Vector();
        Vector nodesToUngraft = new Vector();
        while (existingChildren.hasMoreElements()) {
            DefaultMutableTreeNode middlewareNode = (DefaultMutableTreeNode)existingChildren.nextElement();
            boolean found = false;
            if (middlewares != null)
                for (int i = 0; i < middlewares.length ; ++i)
                {
                    if (middlewares[i].equals(middlewareNode.getUserObject())) {
                        found = true;
                        break;
                    }
                }
            if (!found)
                nodesToUngraft.addElement(middlewareNode);
            else {
                foundMiddlewares.addElement(middlewareNode.getUserObject());
                foundMiddlewareNodes.addElement(middlewareNode);
            }
        }
        // Removal waits until the enumeration of children has finished, since removing children
        // while enumerating them would disturb the enumeration.
        for (int i=0; i<nodesToUngraft.size(); ++i) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodesToUngraft.elementAt(i);
            ungraftChild(serverNode, node);
        }
        // A null array means no middlewares: every old child was ungrafted above and nothing is
        // added.
        if (middlewares == null)
            return;
        // Second pass, in the server's order. Example: children A and B with reported B and C give
        // A removed, B kept, and C inserted at index 1, after B.
        for (int i = 0; i < middlewares.length ; ++i)
        {
            // first see if this middleware was already in the list.
            int ndx = foundMiddlewares.indexOf(middlewares[i]);
            DefaultMutableTreeNode middlewareNode;
            if (ndx >= 0)
                middlewareNode = (DefaultMutableTreeNode)foundMiddlewareNodes.elementAt(ndx);
            else
            {
                // A new node is inserted at the middleware's array index and registered in
                // objectsToNodes_ so showMiddleware can find it by the middleware object.
                middlewareNode = new FIXometerTreeNode(middlewares[i]);
                ((DefaultTreeModel)getModel()).insertNodeInto(middlewareNode,
                                                              serverNode,
                                                              i);
                objectsToNodes_.put(middlewares[i],
                                    middlewareNode);
            }
            // The same reconciliation one level down, for this middleware's inbound queue nodes;
            // nodesToUngraft is cleared and reused.
            existingChildren = middlewareNode.children();
            Vector foundMiqis = new Vector();
            nodesToUngraft.removeAllElements();
            while (existingChildren.hasMoreElements()) {
                DefaultMutableTreeNode miqiNode = (DefaultMutableTreeNode)existingChildren.nextElement();
                boolean found = false;
                InboundQueueInfo[] iqis = middlewares[i].getInboundQueueInfo();
                for (int j=0; j<iqis.length; ++j) {
                    MiddlewareInboundQueueInfo miqi = new MiddlewareInboundQueueInfo(server,
                                                                                     middlewares[i],
                                                                                     iqis[j].getSessionID());
                    if (miqi.equals(miqiNode.getUserObject())) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    nodesToUngraft.addElement(miqiNode);
                else
                    foundMiqis.addElement(miqiNode.getUserObject());
            }
            // Stale queue nodes are removed after the enumeration, as with the middleware nodes
            // above.
            for (int j=0; j<nodesToUngraft.size(); ++j) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodesToUngraft.elementAt(j);
                ungraftChild(middlewareNode, node);
            }
            InboundQueueInfo[] iqis = middlewares[i].getInboundQueueInfo();
            // With no current queues there is nothing to add; old queue nodes were already removed
            // above.
            if (iqis.length == 0)
                continue;                
            for (int j = 0; j < iqis.length ; ++j)
            {
                MiddlewareInboundQueueInfo miqi = new MiddlewareInboundQueueInfo(server,
                                                                                 middlewares[i],
                                                                                 iqis[j].getSessionID());
                // indexOf relies on MiddlewareInboundQueueInfo equality, so a freshly built key
                // matches the user object of an existing node.
                ndx = foundMiqis.indexOf(miqi);
                if (ndx < 0) {
                    // New queue nodes go in at the queue's array index and are registered so
                    // startFlash and stopFlash can reach them.
                    DefaultMutableTreeNode inboundQueueNode = new FIXometerTreeNode(miqi);
                    ((DefaultTreeModel)getModel()).insertNodeInto(inboundQueueNode,
						          middlewareNode,
                                                          j);    
                    objectsToNodes_.put(miqi,
                                        inboundQueueNode);
                }
            }
        }
    } // end of addServerDetail


    /**
     * Keeps objectsToNodes_ in step by dropping middleware and inbound-queue entries; other kinds
     * of user object are not removed here.
     */
    protected void onRemoveUserObject(Object userObject) {
        if (userObject instanceof MiddlewareInboundQueueInfo ||
            userObject instanceof Middleware)
            objectsToNodes_.remove(userObject);
    }


    /**
     * Expands, scrolls to and selects the middleware's node. The middleware must already have a
     * node created by addServerDetail.
     */
    void showMiddleware(Middleware middleware) {
        DefaultMutableTreeNode middlewareNode = (DefaultMutableTreeNode)objectsToNodes_.get(middleware);
        Object[] pathToRoot = ((DefaultTreeModel)getModel()).
            getPathToRoot(middlewareNode);
        TreePath tp = new TreePath(pathToRoot);
        expandPath(tp);
        scrollPathToVisible(tp);
        setSelectionPath(tp);
    }


} // end MiddlewareTree
