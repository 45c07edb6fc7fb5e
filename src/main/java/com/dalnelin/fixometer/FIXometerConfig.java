/*
 * Holds the program's single configuration object, which is built when the class loads, uses the
 * shared static rules object, and registers itself as the default system configuration. initialize
 * reads the command line: "remote" followed by one URL loads over the network, and a single
 * argument loads a local file. Other argument shapes print usage and exit. Both load paths run the
 * base class loader and then init. Load failures show an error dialog and end the process.
 */
package com.dalnelin.fixometer;

import com.dalnelin.config.DefaultSysConfig;
import com.dalnelin.config.SystemConfigurationCache;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JOptionPane;

/**
 * <p>Title: FIXometerConfig</p>
 *
 * <p>Description: Class is a singleton!  Uses SystemConfigurationCache as base class</p>
 */
public class FIXometerConfig  extends SystemConfigurationCache implements Serializable {
    /**
     * Static initializers run in textual order, so atr already exists when the next line's
     * constructor assigns it to rules. Placing lifeLine_ first would leave rules null.
     */
    public static FIXometerConfigurationData atr = new FIXometerConfigurationData();
    protected static transient FIXometerConfig lifeLine_ = new FIXometerConfig();
   /**
    * Shared by both loadConfig overloads and returned by getConfigFile; the URL overload points it
    * at the current directory.
    */
   protected static File configFile_;

    public static FIXometerConfig instance() {
        return lifeLine_;
    }

    /**
     * Constructor
     */
    protected FIXometerConfig() {
        rules = atr;
        // Registering here means code that reaches configuration through DefaultSysConfig gets
        // this same object.
        DefaultSysConfig.setInstance(this);
    }

    public void loadConfig(String configFile) throws Exception {
      configFile_ = new File(configFile);
        // A missing file is reported and ends the process with status 0 before the base loader is
        // tried.
        if (!configFile_.exists()) {
          JOptionPane.showMessageDialog(FIXometer.getInstance(),"Configuration file: " + configFile + " not found","Configuration not found",JOptionPane.ERROR_MESSAGE);
          System.exit(0);
        }
      try {
        super.loadConfig(configFile_);
      } catch (Exception e) {
        JOptionPane.showMessageDialog(FIXometer.getInstance(),"Configuration load error " + e.getMessage(),"Configuration error",JOptionPane.ERROR_MESSAGE);
        System.exit(0);
      }
      init();
    }

  public void loadConfig(URL configFile) throws Exception {
    // A URL load has no local file, so the current directory stands in and getConfigFile still
    // returns a File. Load errors propagate to the caller.
    configFile_ = new File(".//");
    super.loadConfig(configFile);
    init();
  }

    File getConfigFile() {
        return configFile_;
    }

    private static boolean initialized_ = false;

    /**
     * Empty argv shows a dialog and exits, and so does a load that fails. After one call, later
     * calls return without loading again.
     */
    public static void initialize(String argv[]) {
        if (argv.length == 0) {
          JOptionPane.showMessageDialog(FIXometer.getInstance(),"No configuration file given","No configuration",JOptionPane.ERROR_MESSAGE);
          System.exit(0);
        }
        // This check comes after the empty-argv check, so an empty argv exits even on a later
        // call.
        if(initialized_)
            return;
        FIXometerConfig fc = FIXometerConfig.instance();
        // "remote" requires exactly two arguments, the second being the URL, as in {"remote",
        // url}; any other count prints usage and exits with status 1.
        if (argv[0].equals("remote")) {
            switch (argv.length) {
                case 2: {
                    try {
                        fc.loadConfig(new URL(argv[1]));
                    } catch (Exception e) {
                        System.out.println("Bad URL " + argv[1] + ":" + e);
                        JOptionPane.showMessageDialog(FIXometer.getInstance(),"Configuration load error " + e.getMessage(),"Configuration error",JOptionPane.ERROR_MESSAGE);
                        System.exit(1);
                    }
                    break;
                }
                default: {
                    System.out.println("Local:  FIXometer [Config File]");
                    System.out.println("Remote: Appia remote [Config Server]");
                    System.exit(1);
                    break;
                }
            }
        } else {

            try {
                switch (argv.length) {
                    case 0: {
                        fc.loadConfig("fixometer.ini");
                        break;
                    }
                    case 1: {
                        // One argument is taken as a local path; two or more without "remote"
                        // print usage and exit.
                        fc.loadConfig(argv[0]);
                        break;
                    }
                    default: {
                        System.out.println("Local:  FIXometer [Config File]");
                        System.out.println("Remote: FIXometer remote [Config Server]");
                        System.exit(1);
                        break;
                    }

                }
            } catch (Exception e) {
                System.out.println("Error loading configuration file.  Error: " + e);
                JOptionPane.showMessageDialog(FIXometer.getInstance(),"Configuration load error " + e.getMessage(),"Configuration error",JOptionPane.ERROR_MESSAGE);
                System.exit(1);
            }

        }
        // Reached only after a successful load, because every failure path exits.
        initialized_ = true;
    }

    /**
     * Returns at once, so no check of this kind is made for any block.
     */
    protected void checkForUnkownAttributes(Hashtable block,Hashtable rulesTable[],String attribRefs[])
    {
        return;
    }


    /**
     * Both loadConfig overloads call this after the base load; the base init runs last, after the
     * settings, dump and rule check here.
     */
    protected void init() throws Exception {
        setNonExistentAttribute(false);
        dumpConfig();
        checkRules();
        super.init();
    }


}
