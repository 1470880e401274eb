package main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the VServ ad SDK: it shows no ad and hands over to the game at once.
 */
public class VservManager {
    public static boolean startMainApp;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        ((GameMIDlet) midlet).constructorMainApp();
        ((GameMIDlet) midlet).startMainApp();
    }
}
