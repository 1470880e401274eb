/*
 * Runnable that asks the owner's assets object to open GameMIDlet.upsellUrl through
 * platformRequest, printing any exception instead of letting it escape run.
 */
package unnamed;

import main.GameMIDlet;

class PlatformLinkTask implements Runnable {
    final GameScreen3 owner;

    PlatformLinkTask( GameScreen3 owner) {
      
            this.owner = owner;
            
      
    }

    public void run()
    {
        
        try
        {
            
            owner.assets.platformRequest(GameMIDlet.upsellUrl);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
	
}
