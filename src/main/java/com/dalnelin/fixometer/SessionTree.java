/*
 * Keeps a Swing tree of servers, connection groups and connections in step with server events, and
 * makes nodes flash while a server is dead or a connection is down or over its queue thresholds.
 * serverChanged dispatches each event, and addServerDetail rebuilds a server node's children while
 * keeping expansion, selection and selection order. Flashing works by registering nodes with the
 * Animator, passing this tree as the listener whose stateChanged repaints a node. The inherited
 * maps serversToNodes_ and objectsToNodes_ must be updated whenever nodes are created or removed,
 * because startFlash, stopFlash and showConnection find their nodes through objectsToNodes_.
 */
package com.dalnelin.fixometer;

import com.dalnelin.appia.ConnectState;
import com.dalnelin.appia.middleware.SessionInfo;
import com.dalnelin.appia.protocols.fix.FIXSessionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/*
 * Displays the connections in a tree format. Tree nodes
 * flash, along with the nodes above them, when their server
 * is down or a connection is down or over its queue thresholds.
 */
public class SessionTree extends ServerGroupTree implements Animator.AnimationListener
{
    /**
     * Configuration singleton, read for the per-group queue thresholds in the statistics update
     * case.
     */
    private FIXometerConfig fc_;

    public SessionTree(ServerGroupList sgl)
    {
        super(sgl);
        fc_ = FIXometerConfig.instance();
    }

    /**
     * Reacts to a server event according to its type. Cases 0, 2 and 3 post their tree changes to
     * the Swing event thread. Case 1 posts the removal of its animations there too and then falls
     * through to case 2. There is no default, so any other type is ignored.
     */
    public void serverChanged(final ServerEvent se)
    {
        Runnable notifier;
        final Server server = (Server)se.getSource();
        // Looked up once and captured by the posted runnables, so every runnable for this event
        // acts on the same node.
        final DefaultMutableTreeNode serverNode = (DefaultMutableTreeNode)serversToNodes_.get(se.getSource());

        switch (se.getType())
        {
            case ServerEvent.SERVER_DEAD:
                notifier = new Runnable()
                {
                    public void run()
                    {
                        // Stop flashing the nodes of the server's connections
                        Connection[] conns = server.getConnections();
                        // Done before the nodes are removed, because stopFlash finds each node
                        // through objectsToNodes_ and the loop below drops those entries.
                        for (int i = 0; i < conns.length; i++)
                        {
                            stopFlash(conns[i]);
                        }
                        // Taken now; the server node itself stays in the tree, so the path is
                        // still valid after its children are removed.
                        Object[] o = ((DefaultTreeModel)getModel()).getPathToRoot(serverNode);

                        // Remove the nodes under the server that contain the connections
                        int childCount = getModel().getChildCount(serverNode);
                        for (int i = 0; i < childCount; i++)
                        {
                            // Always reads child 0, because each removal shifts the rest down and
                            // reading child i would skip every other node. With three children,
                            // the first child is removed three times over.
                            DefaultMutableTreeNode tn = (DefaultMutableTreeNode)getModel().getChild(serverNode, 0);
                            ((DefaultTreeModel)getModel()).removeNodeFromParent(tn);
                            // Group nodes were never put in this map, so for them the remove finds
                            // nothing.
                            objectsToNodes_.remove(tn.getUserObject());
                        }

                        TreePath tp = new TreePath(o);
                        // Expanding the parent path makes the server node's row visible before
                        // scrolling to it.
                        expandPath(tp.getParentPath());
                        scrollPathToVisible(tp);

                        // Flash the server node and every node above it
                        TreeNode node = serverNode;
                        // Walks from the server node up to and including the root.
                        do
                        {
                            Animator.addToAnimation(new Animator.AnimationRequest(SessionTree.this, node));
                            node = node.getParent();
                        }
                        while (node != null);

                        Alarm.serverDownAlarm_.soundAlarm(server);

                        ((DefaultTreeModel)getModel()).nodeChanged(serverNode);
                    }
                };
                SwingUtilities.invokeLater(notifier);
                break;

            case ServerEvent.SERVER_ALIVE:

                // Queued behind a down notifier that may not have run yet, so a server that goes
                // down and comes straight back keeps no flashing or alarm.
                notifier = new Runnable()
                {
                    public void run()
                    {
                        // Stop the flashing. This mirrors case 0: the server node and its
                        // ancestors leave the animation, up to one with another flashing child.
                        stopFlashUpward(SessionTree.this, serverNode);

                        Alarm.serverDownAlarm_.stopAlarm(server);
                    }
                };
                SwingUtilities.invokeLater(notifier);

                // fall through to the next case

            case ServerEvent.SERVER_HA_STATUS_CHANGED:
                // Reached by SERVER_HA_STATUS_CHANGED and by SERVER_ALIVE falling through, so a
                // server that comes back has its children rebuilt.
                notifier = new Runnable()
                {
                    public void run()
                    {
                        addServerDetail(serverNode);
                        ((DefaultTreeModel)getModel()).nodeChanged(serverNode);
                    }
                };
                SwingUtilities.invokeLater(notifier);
                break;

            case ServerEvent.SERVER_CONNECTION_STATS_UPDATE:

                // Only a primary's statistics drive alarms and flashing; a standby returns here
                // without its node being rebuilt.
                if (!server.isPrimary())
                {
                    return;
                }
                int blockRef = server.getServerGroup().getBlockReference();
                // ids of the queued in / queued out message thresholds
                int queuedInThreshold = fc_.getInt(blockRef, 16);
                int queuedOutThreshold = fc_.getInt(blockRef, 17);

                // Unlike the other cases, the alarm and flash updates below run on the calling
                // thread; only the node rebuild is posted to the Swing event thread.
                Connection[] conns = server.getConnections();

                // for every connection
                for (int i = 0; i < conns.length; i++)
                {
                    boolean queuesOverThreshold = false;
                    boolean connectionDown = false;

                    // make sure connection set up
                    SessionInfo si = (SessionInfo) conns[i].getInfo();
                    // A connection with no info is skipped, and its alarms and flashing stay as
                    // they were.
                    if (si == null)
                    {
                        continue;
                    }

                    // check queue sizes
                    if (conns[i].getMaxInboundQueueSize() > queuedInThreshold ||
                        (si.getOutMsgSeqNum() - 1 - si.getLastOutMsgSeqNum()) > queuedOutThreshold)
                    {
                        // Reached when the largest inbound queue or the outbound gap is above its
                        // threshold. With getOutMsgSeqNum() at 120 and getLastOutMsgSeqNum() at
                        // 100 the gap is 120 - 1 - 100 = 19, which trips a threshold of 10. Both
                        // tests are strict, so a value equal to the threshold does not trip.
                        queuesOverThreshold = true;
                        Alarm.connectionOverThresholdAlarm_.soundAlarm(conns[i]);
                    }
                    else
                    {
                        Alarm.connectionOverThresholdAlarm_.stopAlarm(conns[i]);
                    }

                    // set/reset connection down alarm
                    if ((si instanceof FIXSessionInfo) && (!((FIXSessionInfo) si).getNormalLogoutFlag()) &&
                        (si.getConnectState() == ConnectState.DISCONNECTED) )
                    {
                        // Only a FIXSessionInfo can count as down: it must be disconnected without
                        // the normal-logout flag set, so a session ended by a normal logout sounds
                        // no alarm.
                        connectionDown = true;
                        Alarm.connectionDownAlarm_.soundAlarm(conns[i]);
                    }
                    else
                    {
                        Alarm.connectionDownAlarm_.stopAlarm(conns[i]);
                    }

                    // flash or unflash node
                    if (!queuesOverThreshold && !connectionDown)
                    {
                        // Either condition keeps the node flashing; stopFlash and startFlash each
                        // return at once when the connection node is already in the wanted state.
                        stopFlash(conns[i]);
                    }
                    else
                    {
                        startFlash(conns[i]);
                    }
                }

                notifier = new Runnable()
                {
                    public void run()
                    {
                        addServerDetail(serverNode);
                        ((DefaultTreeModel)getModel()).nodeChanged(serverNode);
                    }
                };
                SwingUtilities.invokeLater(notifier);
                break;
        }
    }

    /**
     * Adds the connection node and every ancestor up to the root to the animation. Only the
     * connection node is checked, so repeated updates don't queue it again, while ancestors
     * already flashing for another connection are still passed to addToAnimation.
     */
    private void startFlash(Connection conn)
    {
        TreeNode node = (DefaultMutableTreeNode)objectsToNodes_.get(conn);
        if (Animator.isInAnimation(this, node))
        {
            return;
        }
        while(node != null)
        {
            // flash every node from the connection node through to the server node
            Animator.addToAnimation(new Animator.AnimationRequest(this, node));
            node = node.getParent();
        }
    }

    /**
     * This is the inverse of startFlash and returns early when the connection node is not
     * animated. Shared ancestors, including the server node, are cleared only once none of their
     * children flashes.
     */
    private void stopFlash(Connection conn)
    {
        TreeNode node = (DefaultMutableTreeNode)objectsToNodes_.get(conn);
        if (!Animator.isInAnimation(this, node))
        {
            return;
        }
        // stop flashing every node from the connection node up to one with another flashing child
        stopFlashUpward(this, node);
    }

    /**
     * Callback with the node whose flash state changed; posted with invokeLater so the model
     * update runs on the Swing event thread whatever thread calls it.
     */
    public void stateChanged(final Object o)
    {
        Runnable run = new Runnable()
        {
            public void run()
            {
                ((DefaultTreeModel)getModel()).nodeChanged((TreeNode)o);
            }
        };
        SwingUtilities.invokeLater(run);
    }
    /**
     * Rebuilds the server node's children from the server's current groups and connections. The
     * nodes are new objects, so expansion and selection are first recorded by user object and then
     * reapplied to the new nodes matched with equals.
     */
    protected void addServerDetail(final DefaultMutableTreeNode serverNode)
    {
        final Server server = (Server)serverNode.getUserObject();

        // the current children of the server node
        Enumeration existingChildren = serverNode.children();

        // Maps each Group to whether its node was expanded before the rebuild.
        Hashtable oldGroupsNodes2ExpandState = new Hashtable();
        boolean serverNodeExpanded = isExpanded(new TreePath(serverNode.getPath()));

        //
        // Remember what's selected
        //
        ArrayList selectedNodes = new ArrayList();
        // Taken once before the rebuild; it also fixes the selection order restored at the end,
        // and is null when nothing is selected.
        TreePath[] selectedPaths = getSelectionPaths();
        while(existingChildren.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)existingChildren.nextElement();
            if (nodeIsSelected(selectedPaths, node))
            {
                selectedNodes.add(node.getUserObject());
            }
            if (node.getUserObject() instanceof Group)
            {
                // Keyed by the Group rather than the node, because the node is replaced below.
                oldGroupsNodes2ExpandState.put(node.getUserObject(), new Boolean(isExpanded(new TreePath(node.getPath()))));
                Enumeration groupChildren = node.children();
                while(groupChildren.hasMoreElements())
                {
                    DefaultMutableTreeNode node2 =(DefaultMutableTreeNode)groupChildren.nextElement();
                    if (nodeIsSelected(selectedPaths, node2))
                    {
                        selectedNodes.add(node2.getUserObject());
                    }
                }
            }
        }

        // A standby drops the flashing and alarms of the connections it showed while it was primary.
        if (!server.isPrimary())
        {
            Connection[] conns = server.getConnections();
            for (int i = 0; i < conns.length; i++)
            {
                stopFlash(conns[i]);
            }
            Alarm.connectionOverThresholdAlarm_.stopAlarm(server);
            Alarm.connectionDownAlarm_.stopAlarm(server);
        }

        ungraftChild(serverNode, null);

        // A standby gets no connection nodes back after the ungraft above.
        if (!server.isPrimary())
        {
            return;
        }

        Group[] groups = server.getConnectionGroups();
        // Null and empty group arrays both fall back to listing the connections directly under the
        // server.
        if ((groups == null) || (groups.length == 0))
        {
            // Basic connection display
            Connection[] connections = server.getConnections();
            if (connections != null)
            {
                for (int i = 0; i < connections.length; i++)
                {
                    DefaultMutableTreeNode connectionNode = new FIXometerTreeNode(connections[i]);
                    ((DefaultTreeModel)getModel()).insertNodeInto(connectionNode, serverNode, i);
                    // Registered so startFlash, stopFlash and showConnection can find this node.
                    objectsToNodes_.put(connections[i], connectionNode);
                }
            }
        }
        else
        {
            // Create the nodes for the groups
            for (int i = 0; i < groups.length; i++)
            {
                DefaultMutableTreeNode groupNode = new FIXometerTreeNode(groups[i]);
                ((DefaultTreeModel)getModel()).insertNodeInto(groupNode, serverNode, i);

                Connection[] connections = server.getConnectionsForGroup(groups[i]);
                for (int j = 0; j < connections.length; j++)
                {
                    DefaultMutableTreeNode connectionNode = new FIXometerTreeNode(connections[j]);
                    ((DefaultTreeModel)getModel()).insertNodeInto(connectionNode, groupNode, j);
                    objectsToNodes_.put(connections[j], connectionNode);
                }
            }

            // Put the connections that aren't in a group as children of the server node
            Connection[] connections = server.getConnections();
            if (connections != null)
            {
                // j counts only ungrouped connections, so they follow the group nodes without
                // gaps: with two groups and ungrouped connections at array positions 0 and 3, they
                // go in at child indices 2 and 3.
                int j = 0;
                for (int i = 0; i < connections.length; i++)
                {
                    if (connections[i].getGroup() == null)
                    {
                        DefaultMutableTreeNode connectionNode = new FIXometerTreeNode(connections[i]);
                        ((DefaultTreeModel)getModel()).insertNodeInto(connectionNode, serverNode, groups.length + j++);
                        objectsToNodes_.put(connections[i], connectionNode);
                    }
                }
            }
        }

        //
        // Maintain group expansion
        //
        existingChildren = serverNode.children();

        while(existingChildren.hasMoreElements())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)existingChildren.nextElement();

            // Only group nodes have an entry, so connection nodes get null and stay as they are.
            Boolean expanded = (Boolean)oldGroupsNodes2ExpandState.get(node.getUserObject());
            if ((expanded != null) && expanded.booleanValue())
            {
                expandPath(new TreePath(node.getPath()));
            }

            //
            //  Maintain selections
            //
            if (selectedNodes.contains(node.getUserObject()))
            {
                addSelectionPath(new TreePath(node.getPath()));
            }
            if (node.getUserObject() instanceof Group)
            {
                Enumeration groupChildren = node.children();
                while(groupChildren.hasMoreElements())
                {
                    DefaultMutableTreeNode node2 =(DefaultMutableTreeNode)groupChildren.nextElement();
                    if (selectedNodes.contains(node2.getUserObject()))
                    {
                        addSelectionPath(new TreePath(node2.getPath()));
                    }
                }
            }
        }

        // Restores the server node's expansion as recorded before the rebuild.
        if (serverNodeExpanded)
        {
            expandPath(new TreePath(serverNode.getPath()));
        }

        //
        // Maintain selection order
        //
        sortSelectionPathsBasedOnOld(selectedPaths);
    }

    /**
     * Reorders the current selection to follow the old selection, matching paths by the user
     * object of their last node. A path whose object was not in the old selection gets index -1
     * and sorts first. Old order B, A and current order A, B give indices 1 and 0, so the result
     * is B, A.
     */
    private void sortSelectionPathsBasedOnOld(final TreePath[] oldSelectPaths)
    {
        TreePath[] currentPaths = getSelectionPaths();
        if (currentPaths == null) return;
        Arrays.sort(currentPaths, new Comparator()
        {
            public int compare(Object path1, Object path2)
            {
                int path1Index = -1;
                int path2Index = -1;

                Object path1UserObject = ((DefaultMutableTreeNode)((TreePath)path1).getLastPathComponent()).getUserObject();
                for (int i = 0; i < oldSelectPaths.length; i++)
                {
                    if (((DefaultMutableTreeNode)oldSelectPaths[i].getLastPathComponent()).getUserObject().equals(path1UserObject))
                    {
                        path1Index = i;
                        break;
                    }
                }

                Object path2UserObject = ((DefaultMutableTreeNode)((TreePath)path2).getLastPathComponent()).getUserObject();
                for (int i = 0; i < oldSelectPaths.length; i++)
                {
                    if (((DefaultMutableTreeNode)oldSelectPaths[i].getLastPathComponent()).getUserObject().equals(path2UserObject))
                    {
                        path2Index = i;
                        break;
                    }
                }

                if (path1Index == path2Index)
                {
                    return 0;
                }
                if (path1Index < path2Index)
                {
                    return -1;
                }
                return 1;
            }
        });
        // Cleared and then set so the selection is rebuilt from the sorted array in its order.
        clearSelection();
        setSelectionPaths(currentPaths);
    }

    /**
     * Compares nodes by identity, so it only matches nodes that existed when selectedPaths was
     * taken, which is why it runs before the rebuild.
     */
    private boolean nodeIsSelected(TreePath[] selectedPaths, DefaultMutableTreeNode node)
    {
        if (selectedPaths == null)
        {
            return false;
        }
        for (int i = 0; i < selectedPaths.length; i++)
        {
            if (selectedPaths[i].getLastPathComponent() == node)
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Drops the map entries of removed Server and Connection objects; any other object is ignored.
     */
    protected void onRemoveUserObject(Object o)
    {
        if (o instanceof Server)
        {
            serversToNodes_.remove(o);
        }
        else if (o instanceof Connection)
        {
            objectsToNodes_.remove(o);
        }
    }

    /**
     * Expands the parent path so the connection row is shown, scrolls to it and makes it the only
     * selection.
     */
    void showConnection(Connection conn)
    {
        // Expand the entire path to the connection

        DefaultMutableTreeNode connectionNode = (DefaultMutableTreeNode)objectsToNodes_.get(conn);
        Object[] o = ((DefaultTreeModel)getModel()).getPathToRoot(connectionNode);
        TreePath tp = new TreePath(o);
        expandPath(tp.getParentPath());
        scrollPathToVisible(tp);
        setSelectionPath(tp);
    }
}
