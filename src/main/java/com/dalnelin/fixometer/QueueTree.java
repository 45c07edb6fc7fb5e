/*
 * Keeps a tree of server groups, servers, blocking and sequence queue group nodes, and queue nodes
 * in step with server events, and drives the flashing of nodes through Animator. Each event
 * handler defers its work with invokeLater, so tree changes run on the event dispatch thread in
 * the order they were queued. A dead server loses its queue nodes and flashes along with all its
 * ancestors. A live one stops flashing and, like HA-status and connection-stats updates, has its
 * queue nodes rebuilt by addServerDetail. The base class maps serversToNodes_ and objectsToNodes_
 * tie servers and queues to their nodes, and addSpecificDetail keeps objectsToNodes_ current.
 */
package com.dalnelin.fixometer;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class QueueTree extends ServerGroupTree implements
        Animator.AnimationListener
{
    public QueueTree(ServerGroupList serverGroupList)
    {
        super(serverGroupList);
    }

    public void serverChanged(ServerEvent se)
    {
        // Looked up before the switch and held final so the deferred runnables can use it.
        final DefaultMutableTreeNode serverNode = (DefaultMutableTreeNode) serversToNodes_
                .get(se.getSource());
        final Server server = (Server) se.getSource();

        switch (se.getType())
        {
            case ServerEvent.SERVER_DEAD:
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        Queue[] queues = server.getQueues();

                        if (queues != null)
                            for (int i = 0; i < queues.length; i++)
                            {
                                // Stops queue flashing first; the loop below then adds the server
                                // node and its ancestors back, so they flash again while its queue
                                // nodes do not.
                                stopFlash(queues[i]);
                            }

                        ungraftChild(serverNode, null);

                        Object[] o = ((DefaultTreeModel) getModel()).getPathToRoot(serverNode);

                        TreePath tp = new TreePath(o);

                        // Expands down to the server's parent so the server node itself is
                        // visible, then scrolls to it.
                        expandPath(tp.getParentPath());

                        scrollPathToVisible(tp);

                        TreeNode node = serverNode;
                        // A do-while, so the server node itself is added before its parent,
                        // grandparent and so on up to the root.
                        do
                        {
                            Animator.addToAnimation(new Animator.AnimationRequest(QueueTree.this,
                                                                         node));

                            node = node.getParent();
                        } while (node != null);
                        ((DefaultTreeModel) getModel()).nodeChanged(serverNode);
                    }
                });
                break;
            // This removal is queued behind a down notifier that may not have run yet, and before
            // the deferred rebuild below. Ancestors with another flashing child keep flashing.
            case ServerEvent.SERVER_ALIVE:
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        stopFlashUpward(QueueTree.this, serverNode);
                    }
                });

                // falls through to refresh the server's detail
            case ServerEvent.SERVER_HA_STATUS_CHANGED:
            case ServerEvent.SERVER_CONNECTION_STATS_UPDATE:
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Reconciles the queue nodes with the server's current queues, then
                        // repaints the server node's label.
                        addServerDetail(serverNode);
                        ((DefaultTreeModel) getModel()).nodeChanged(serverNode);
                    }
                });
                break;
        }
    }

    /**
     * Adds the queue node and each ancestor to the animation, and returns early when the queue
     * node already flashes.
     */
    private void startFlash(Queue queue)
    {
        TreeNode node = (DefaultMutableTreeNode) objectsToNodes_.get(queue);

        if (Animator.isInAnimation(this, node))
        {
            return;
        }

        while (node != null)
        {
            Animator.addToAnimation(new Animator.AnimationRequest(this, node));

            node = node.getParent();
        }
    }

    /**
     * Mirror of startFlash: when the queue node flashes, removes it and every ancestor up to the
     * root from the animation.
     */
    private void stopFlash(Queue queue)
    {
        TreeNode node = (DefaultMutableTreeNode) objectsToNodes_.get(queue);

        if (!Animator.isInAnimation(this, node))
        {
            return;
        }

        while (node != null)
        {
            Animator.removeFromAnimation(this, node);

            node = node.getParent();
        }
    }

    /**
     * Animator callback with a tree node; the repaint is moved onto the event dispatch thread.
     */
    public void stateChanged(final Object o)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                ((DefaultTreeModel) getModel()).nodeChanged((TreeNode) o);
            }
        });
    }

    protected void addServerDetail(DefaultMutableTreeNode serverNode)
    {
        Server server = (Server) serverNode.getUserObject();

        Queue[] queues = server.getQueues();

        // Blocking queues are handled before sequence queues, matching the group node positions
        // used in addSpecificDetail: blocking first, sequence after it.
        addSpecificDetail(serverNode, queues, BlockingQueueInfo.class);
        addSpecificDetail(serverNode, queues, SequenceQueueInfo.class);
    }

    /**
     * Reconciles one group node, blocking or sequence as chosen by clazz, with the given queues in
     * three passes: find the group node, remove queue nodes no longer present, then insert new
     * queues in sorted order, creating the group node when first needed.
     */
    private void addSpecificDetail(DefaultMutableTreeNode serverNode,
                                   Queue[] queues, Class clazz)
    {
        DefaultMutableTreeNode foundParent = null;

        for (int i = 0; i < serverNode.getChildCount(); i++)
        {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) serverNode
                    .getChildAt(i);

            // Matches the exact class of the user object, so subclasses of the group types are not
            // found.
            if (dmtn.getUserObject().getClass().equals(BlockingQueueGroup.class))
            {
                if (clazz.equals(BlockingQueueInfo.class))
                {
                    foundParent = dmtn;
                    break;
                }
            }
            else if (dmtn.getUserObject().getClass().equals(SequenceQueueGroup.class))
            {
                if (clazz.equals(SequenceQueueInfo.class))
                {
                    foundParent = dmtn;
                    break;
                }
            }
        }

        Vector foundQueues = new Vector();
        // Nodes to drop are collected first and removed after the enumeration, so children are not
        // changed while being enumerated.
        Vector nodesToUngraft = new Vector();

        if (foundParent != null)
        {
            Enumeration existingChildren = foundParent.children();

            while (existingChildren.hasMoreElements())
            {
                DefaultMutableTreeNode queueNode = (DefaultMutableTreeNode)
                                                   existingChildren.nextElement();

                boolean found = false;

                // With null queues nothing is found, so every existing queue node under the group
                // is removed.
                if (queues != null)
                {
                    for (int i = 0; i < queues.length; i++)
                    {
                        if (queues[i].equals(queueNode.getUserObject()))
                        {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found)
                {
                    nodesToUngraft.addElement(queueNode);
                }
                else
                {
                    foundQueues.addElement(queueNode.getUserObject());
                }
            }
        }

        for (int i = 0; i < nodesToUngraft.size(); i++)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                          nodesToUngraft.elementAt(i);

            ungraftChild(foundParent, node);
        }

        if (queues == null)
        {
            return;
        }

        for (int i = 0; i < queues.length; i++)
        {
            // Queues already shown are skipped, so repeated calls add no duplicate nodes.
            int ndx = foundQueues.indexOf(queues[i]);

            if (ndx < 0)
            {
                QueueInfo qi = (QueueInfo) queues[i].getInfo();

                // Exact class match, so each call adds only queues of its own kind and leaves the
                // other kind to the other call.
                if (qi.getClass().equals(clazz))
                {
                    DefaultMutableTreeNode queueNode = new FIXometerTreeNode(queues[i]);

                    // Declared outside the loop because its final value is the insertion index.
                    int j = 0;

                    if (foundParent == null)
                    {
                        Server server = (Server) serverNode.getUserObject();

                        if (clazz.equals(BlockingQueueInfo.class))
                        {
                            // The blocking group goes at index 0, ahead of any sequence group.
                            foundParent = new FIXometerTreeNode(new BlockingQueueGroup(server));

                            ((DefaultTreeModel) getModel()).insertNodeInto(foundParent,
                                                                           serverNode, 0);
                        }
                        else
                        {
                            foundParent = new FIXometerTreeNode(new SequenceQueueGroup(server));

                            // Last, after the blocking group if there is one.
                            ((DefaultTreeModel) getModel()).insertNodeInto(foundParent,
                                                                           serverNode,
                                                                           serverNode.getChildCount());
                        }
                    }

                    // Finds the first child that sorts after the new queue; user objects must be
                    // Comparable. Example: children Q1 and Q3 with new Q2 stop at j = 1, giving
                    // Q1, Q2, Q3. With no larger child, j ends at the child count and the queue is
                    // appended.
                    for (; j < foundParent.getChildCount(); j++)
                    {
                        DefaultMutableTreeNode child =
                                (DefaultMutableTreeNode) foundParent.getChildAt(j);

                        Comparable obj = (Comparable) child.getUserObject();

                        if (obj.compareTo(queues[i]) > 0)
                        {
                            break;
                        }
                    }

                    ((DefaultTreeModel) getModel()).insertNodeInto(queueNode, foundParent,
                                                                   j);

                    // Registers the node so startFlash and stopFlash can find it.
                    objectsToNodes_.put(queues[i], queueNode);
                }
            }
        }
    }

    protected void onRemoveUserObject(Object o)
    {
        objectsToNodes_.remove(o);
    }

}
