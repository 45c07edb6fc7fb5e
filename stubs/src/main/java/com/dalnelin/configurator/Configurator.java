// Stand-in for the maker's configurator (a separate program): a plain modal text editor of the
// given .ini file, embedded in the calling program.
package com.dalnelin.configurator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Configurator {
    private Configurator() {
    }

    /**
     * args[0] names the product, args[1] the file. Shows a modal editor owned by owner's window,
     * saves the file (ISO-8859-1) on OK, leaves it alone on Cancel, and returns when the editor
     * closes. Never throws and never exits.
     */
    public static void slave(final String[] args, final Component owner) {
        Runnable editor = new Runnable() {
            public void run() {
                edit(args[0], new File(args[1]), owner);
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread())
                editor.run();
            else
                SwingUtilities.invokeAndWait(editor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void edit(String product, final File file, Component owner) {
        Window window = owner == null || owner instanceof Window ? (Window) owner
                : SwingUtilities.getWindowAncestor(owner);
        String text;
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;)
                    bytes.write(buf, 0, n);
                text = new String(bytes.toByteArray(), "ISO-8859-1");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(window, "Cannot read " + file + ": " + e.getMessage(),
                    product + " Configurator", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String title = product + " Configurator - " + file.getName();
        final JDialog dialog = new JDialog(window, title, Dialog.ModalityType.APPLICATION_MODAL);
        final JTextArea area = new JTextArea(text);
        area.setFont(new Font("Monospaced", Font.PLAIN, 12));
        area.setCaretPosition(0);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(area.getText().getBytes("ISO-8859-1"));
                    } finally {
                        out.close();
                    }
                    dialog.dispose();
                } catch (Exception ex) {
                    // The editor stays open so the text is not lost.
                    JOptionPane.showMessageDialog(dialog, "Cannot save " + file + ": " + ex.getMessage(),
                            dialog.getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setSize(700, 500);
        dialog.setLocationRelativeTo(window);
        dialog.setVisible(true); // modal: returns when the editor closes
    }
}
