/*
 * Runs a MIDlet that switches the display between a menu, a game canvas and a name-entry text box,
 * plays MIDI effects, vibrates, and draws text from bitmap font sheets. At construction it loads
 * four font images, then reads the high scores and settings from record stores. Record store
 * "SCORE" holds the level in record 1 and five score entries in records 2 to 6, mirrored in the
 * score and names arrays. Record store "SETTING" holds the two setting bytes. A finished game
 * passes its points to verifyScore, and a qualifying score then goes through scoreEntry,
 * commandAction, sort and setHighScore before the menu returns.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class FunChessMidlet extends MIDlet implements CommandListener 
{
	public Display disp;
	public FunChessCanvas canvas;
	/**
	 * Top-five table kept in descending order with names alongside, so index 0 is the best score
	 * and index 4 is the one a new score must beat.
	 */
	public String[] names = new String[] { "NONE", "NONE", "NONE", "NONE", "NONE" };
	public int[] score = new int[] {  0, 0, 0, 0, 0 };
	/**
	 * Byte 0 turns sound on when it is 1 and byte 1 turns vibration on when it is 1; both are
	 * stored as record 1 of "SETTING".
	 */
	public byte[] setting = new byte[2];
	public Player mp, mp1, mp2;
	public RecordStore rs;
	public TextBox textbox;
	public Command ok, cancel;
	public static String extraChar="";
	public int points;
	public String name;
	private Image[] fonts;
	public MainMenu menu;
	public int level;
	/**
	 * Pairs per width row: size[(font/2)*2] is the horizontal step between glyph columns in the
	 * sheet and size[(font/2)*2+1] is the glyph height and line step.
	 */
	public final byte[] size = new byte[] { 14, 16, 16, 19 };
	/**
	 * Advance widths per character, indexed by font/2 and by character code minus 33, so fonts 0
	 * and 1 share row 0 and fonts 2 and 3 share row 1.
	 */
	public final static byte[][] fontWidth =
	{
		{3,5,10,9,12,10,3,5,5,7,9,3,6,3,6,8,5,8,8,9,8,8,8,8,8,3,3,8,8,8,8,14,11,9,10,10,9,9,11,9,3,7,10,9,11,9,11,9,11,10,9,9,9,11,14,10,11,10,4,6,4,7,10,4,8,8,7,8,8,6,8,8,3,5,8,3,11,8,8,8,8,6,7,6,8,9,11,8,9,8,12,3,12,9,0,0},
		{3,7,8,8,16,12,3,5,5,6,9,3,5,3,5,9,6,9,9,9,9,9,9,9,9,3,3,9,9,9,9,16,12,11,11,11,11,10,11,11,3,9,11,9,12,11,11,10,11,12,11,11,11,12,16,10,11,10,5,5,5,9,10,4,9,9,8,9,8,7,9,9,3,5,8,3,13,9,9,9,9,6,8,6,9,8,14,8,10,8,7,3,7,9,0,0}
	};
	public FunChessMidlet()
	{
		disp= Display.getDisplay(this);

		// If any image fails to load, the score and settings reads that follow are skipped and the
		// fields keep their initial values.
		try
		{	
			fonts=new Image[4];	
			fonts[0] = Image.createImage("/res/font0.png");
			fonts[1] = Image.createImage("/res/font1.png");
			fonts[2] = Image.createImage("/res/font2.png");
			fonts[3] = Image.createImage("/res/font3.png");
			getHighScores();
			getSettings();
		} catch (Exception e) {}
		   			
		menu = new MainMenu(this, false);
		
}
	
public void startApp() 
{
	// The menu is set only when nothing is shown yet, so a resume after pauseApp keeps the current
	// screen.
	if (disp.getCurrent() == null)
	{
		disp.setCurrent(menu);
	}
}

public void pauseApp()
{
	
}

public void destroyApp(boolean unconditional)
{
	
}

/**
 * Drops the menu and its images first, restarts the canvas only when its thread reference is null,
 * and then shows the canvas.
 */
public void continueGame()
{
	if (menu != null)
	{
		if (menu.animationThread != null)
			menu.animationThread = null;
		menu.releaseImages();
		System.gc();
		menu = null;
	}
	if (canvas != null)
	{
		if( canvas.gameThread == null )
		  canvas.resume(); 
		disp.setCurrent(canvas);
	}
}

public void mainMenu(boolean fromGame)
{
	// Because menu is set to null first, every call builds a fresh MainMenu in state 1.
	menu = null;
	if (menu == null)
	{
		menu = new MainMenu(this, fromGame);
		menu.state = 1;
		menu.setState(1);
	}
	disp.setCurrent(menu);
}

public void newGame(int chapter)
{
	if (menu != null)
	{
		if (menu.animationThread != null)
			menu.animationThread= null;
		menu.releaseImages();
		menu = null;
		System.gc();
	}
	// The old canvas's thread reference is cleared before a new canvas for the given chapter
	// replaces it.
	if (canvas != null)
	{
		canvas.gameThread = null;
		canvas = null;
	}
	
	canvas = new FunChessCanvas(this, chapter);
	
	disp.setCurrent(canvas);
}


public void exit()
{
	if (canvas != null)
	{
		if (canvas.gameThread != null)
			canvas.gameThread = null;
		canvas.releaseImages();
		canvas = null;
	}
	
	if (menu != null)
	{
		if (menu.animationThread != null)
			menu.animationThread = null;
		menu.releaseImages();
		menu = null;
	}
	// Sound is released before notifyDestroyed, which tells the platform that the MIDlet has
	// ended.
	cleanSound();
	this.destroyApp(true);
	this.notifyDestroyed();
	
}

public void startPlayer(int id)
{
	// Id 0 vibrates whatever the sound setting is; the vibration itself still depends on
	// setting[1].
	if (id == 0)
		vibrate();
	if (setting[0] == 1)
	{
		try
		{	
			// Each player is created and prefetched on first use and then reused; ids 0 and 2 load
			// the same resource into separate players. Any exception is swallowed, so a failed
			// load just stays silent, and an unknown id does nothing.
			switch(id)
			{
				
				case 0:
					if (mp == null)
					{
						mp = Manager.createPlayer(this.getClass().getResourceAsStream("/res/gunshot.mid"), "audio/midi");
						mp.prefetch();
					}
					mp.start();
					break;
					
				case 1:
					if (mp1 == null)
					{
						mp1 = Manager.createPlayer(this.getClass().getResourceAsStream("/res/6.mid"), "audio/midi");
						mp1.prefetch();
					}
					mp1.start();
					break;
					
				case 2:
					if (mp2 == null)
					{
						mp2 = Manager.createPlayer(this.getClass().getResourceAsStream("/res/gunshot.mid"), "audio/midi");
						mp2.prefetch();
					}
					mp2.start();
					break;
			}
		}catch (Exception e) {
		}			
	}
}

/**
 * Only a running player is stopped before close; a null player throws and is silently ignored.
 */
public void stopPlayer(int id)
{
	try
	{
		switch(id)
		{
			case 0:
				if (mp.getState() == Player.STARTED)
					mp.stop();
				// After close the field is set to null, so the next startPlayer for this id builds
				// a new player.
				mp.close();
				if (mp != null)
					mp = null;
				break;
			case 1:
				if (mp1.getState() == Player.STARTED)
					mp1.stop();
				mp1.close();
				if (mp1 != null)
					mp1 = null;
				break;
			case 2:
				if (mp2.getState() == Player.STARTED)
					mp2.stop();
				
				mp2.close();
				if (mp2 != null)
					mp2 = null;
				break;
		}
	}catch(Exception e) { }
}

public void vibrate()
{
	if (setting[1] == 1)
		disp.vibrate(300);
}

/**
 * Stops, closes and drops all three players.
 */
public void cleanSound()
{
	stopPlayer(0);
	stopPlayer(1);
	stopPlayer(2);
	mp1=null;
	mp2=null;
}

public void scoreEntry()
{
	 // The name is limited to 10 characters, and constraint 0 allows any text.
	 textbox = new TextBox("Enter Your Name","",10,0 );
	 textbox.setTicker(new Ticker("You Got High Score!"));
	 ok = new Command("OK", Command.OK, 1);
	 cancel  = new Command("CANCEL", Command.CANCEL, 1);
	 textbox.addCommand(ok);
	 textbox.addCommand(cancel);
	 textbox.setCommandListener(this);
	 disp.setCurrent(textbox);
		
}
	
public void commandAction(Command C, Displayable d) 
{ 
	if (C == ok) 
	{
		// An OK with an empty name returns without leaving the text box, so the user must type
		// something or cancel.
		if (textbox.getString() != null && textbox.getString().length() > 0 ) 
		{
			name = textbox.getString();
			textbox.removeCommand(ok);
			textbox.removeCommand(cancel);
			 ok=null;
			 cancel= null;
			 textbox=null;
			
			// Sorting comes before saving, so the records written hold the new order.
			sort();
	        setHighScore();
		}
		else
            return;
       
	}
	else if (C == cancel)
	{
	    // Cancel discards the score and returns to the menu without writing anything.
	    textbox.removeCommand(ok);
		textbox.removeCommand(cancel);
		ok=null;
		cancel= null;
		textbox=null;
	}
	else
		return;
		
	mainMenu(false);
			

}

public void verifyScore( int points )
{
	try
	{
		// Only a score strictly greater than fifth place qualifies; a tie goes straight back to
		// the menu.
		if(points>score[4])
		{
			this.points=points;
			scoreEntry();
		}
		else
		{
			mainMenu(false);
		}
	}
	catch(Exception e){
		e.printStackTrace();
		}
	
	}
public void sort()
{
	try{
	if ( points > score[4] )
	{
		score[4] = points;
	    names[4] = name;
	    // Insertion by bubbling up: with scores 50,40,30,20,10 and points 35, slot 4 becomes 35;
	    // at i=4 it passes 20, at i=3 it passes 30, and at i=2 35 is not above 40, so i=0 ends the
	    // loop with 50,40,35,30,20.
	    for(int i=4;i>0;i--)
	        {
	           if(score[i]>score[i-1])
	           {
	            
	             score[i]=score[i-1];
	             names[i]=names[i-1];
	             score[i-1]=points;
	             names[i-1]=name;
	           }
	           else i=0;
	       }
	     }
	   
	     
	   }
	   catch( Exception e ){ 
		  e.printStackTrace();}

 }	
public void getHighScores()
{ 
	try
		{
		    // On an empty store, addRecord assigns ids from 1 upward, so the level record gets id
		    // 1 and the five identical entries get ids 2 to 6.
		    rs= RecordStore.openRecordStore("SCORE",true);
		    
		    if( rs.getNumRecords() == 0)
		    {
		    	ByteArrayOutputStream byteOS=new ByteArrayOutputStream(60);
		    	DataOutputStream dos=new DataOutputStream(byteOS);
		    	
		    	level = 1;
		    	dos.writeInt(level);
		    	dos.flush();
		    	dos.close();
		    	byte[] rmsrecord=byteOS.toByteArray();
		    	rs.addRecord(rmsrecord, 0, rmsrecord.length);
		    	
		    	
		    	byteOS=new ByteArrayOutputStream(60);
		    	dos=new DataOutputStream(byteOS);
		    	dos.writeInt( 0 );
		    	dos.writeUTF("None");
		    	dos.flush();
		    	dos.close();
		    	rmsrecord=byteOS.toByteArray();
		    	byteOS.close();
		    	for(int i=2;i<=6;i++)
		    	{   
		    		score[i-2]=0;
		    		names[i-2]="None";
		    		rs.addRecord(rmsrecord, 0, rmsrecord.length);
		        
		        }
		    	byteOS.close();
		      }
		     else
		     {
		           ByteArrayInputStream bytesInputStream = null;
				   byte[] allData = rs.getRecord(1);
					
				   bytesInputStream = new ByteArrayInputStream(allData,0,allData.length);
					
				   DataInputStream inputStream = new DataInputStream(bytesInputStream);
				    
				   level = inputStream.readInt();
				   inputStream.close();
				   // Record i maps to array slot i-2, and each record is read as an int score
				   // followed by a UTF name.
				   for(int i=2;i<=6;i++)
		    	   {   
					   allData = rs.getRecord(i);
					   bytesInputStream = new ByteArrayInputStream(allData,0,allData.length);
					   inputStream = new DataInputStream(bytesInputStream); 
		        
					   score[i-2] = inputStream.readInt();
					   names[i-2] = inputStream.readUTF();
		        	   inputStream.close();
		        
		           }
		     }
		       
	       rs.closeRecordStore();
		   
		}
	    catch( Exception e ){ 
		    e.printStackTrace();}
}

public void resetHighScore()
{ 
        try
        {
             // setRecord only overwrites, so records 1 to 6 must already exist; otherwise the
             // exception is printed and the arrays keep whatever was set before it.
             rs=RecordStore.openRecordStore("SCORE",true);
             
             ByteArrayOutputStream byteOS=new ByteArrayOutputStream(60);
             DataOutputStream dos=new DataOutputStream(byteOS);
             
             level = 1;
         	 dos.writeInt(level);
         	 dos.flush();
         	 dos.close();
             
             byte[] rmsrecord=byteOS.toByteArray();
           
             rs.setRecord(1, rmsrecord, 0, rmsrecord.length);
             byteOS.close();
           
             byteOS=new ByteArrayOutputStream(60);
              	
             dos=new DataOutputStream(byteOS);
	         
	         dos.writeInt(  0 );
	         dos.writeUTF("None");
	         dos.flush();
	         dos.close();
	         rmsrecord=byteOS.toByteArray();  
	         byteOS.close();
	         for(int i=2;i<=6;i++)
             {   
	        	score[i-2]=0;
                names[i-2]="None";
                rs.setRecord(i, rmsrecord, 0, rmsrecord.length);
        
             }
	         rs.closeRecordStore();
          
        }
        catch( Exception e ){ 
    	e.printStackTrace();}
}	
public void setHighScore()
{ 
        try{
           rs= RecordStore.openRecordStore("SCORE",true);
             
    	   ByteArrayOutputStream byteOS=new ByteArrayOutputStream(60);
    	   DataOutputStream dos=new DataOutputStream(byteOS);
    	   
    	   dos.writeInt( level );
    	   dos.flush();
    	   dos.close();
    	   byte[] rmsrecord=byteOS.toByteArray();
    	   byteOS.close();
    	   rs.setRecord(1, rmsrecord, 0, rmsrecord.length);
    	   
    	   // Each entry is serialised fresh as an int then a UTF name, the same layout
    	   // getHighScores reads back.
    	   for(int i=2;i<=6;i++)
           { 
    		   byteOS=new ByteArrayOutputStream(60);
     
    		   dos=new DataOutputStream(byteOS);
         
    		   dos.writeInt( score[i-2] );
    		   dos.writeUTF( names[i-2] );
    		   dos.flush();
    		   dos.close(); 
    		   rmsrecord=byteOS.toByteArray();
    		   byteOS.close();
              
    		   rs.setRecord(i, rmsrecord, 0, rmsrecord.length);
         
          }
        rs.closeRecordStore();
          
       }
       catch( Exception e ){ 
    	   e.printStackTrace();}
}	

public void getSettings()
{ 
	try
	{
		rs = RecordStore.openRecordStore("SETTING", true);
		    
		if (rs.getNumRecords() == 0)
		{
			// On first run both sound and vibration default to on.
			byte[] rmsrecord = new byte[] {1,1};
			rs.addRecord(rmsrecord, 0, setting.length);
			setting[0] = 1;
			setting[1] = 1;
		}
		else
			setting = rs.getRecord(1);
		rs.closeRecordStore();	   
	}
    catch (Exception e){}
}

public void setSettings()
{ 
    try
    {
    	rs =RecordStore.openRecordStore("SETTING", true);             
        // Writes to record 1, so it relies on getSettings having created that record.
        rs.setRecord(1, setting, 0, setting.length);
        rs.closeRecordStore();     
    }
    catch ( Exception e ){ }
}	

public void drawString(String str, Graphics g, int x, int y, int font, int width, int align)
{
	char[] cha = str.toCharArray();
	int end = -1;
	int cx = g.getClipX(),
		cy = g.getClipY(),
		cw = g.getClipWidth(),
		ch = g.getClipHeight();
	
	// After each line, i = end and then i++ steps past the space or newline that ended it.
	for (int i = 0; i < cha.length; i = end, i++)
	{
		int len = 0, index = i, xx = 0, lastI = i;
		// measure whole words until the width is reached; end marks the last break point. A first
		// word wider than the width still takes the line.
		while (len + xx < width || end < lastI)
		{
			if (index == cha.length || cha[index] == '\n')
			{
				len += xx;
				end = index;
				break;
			}
			
			if (cha[index] == ' ')
			{
				len += xx;
				end = index;
				// The word width is added to len only when a space or the end is reached, and xx
				// restarts at 3 so the space counts only if the next word also fits.
				xx = 3;
			}
			else if (cha[index] > ' ' && cha[index] <= '}')
				xx += fontWidth[font/2][cha[index] - 33];
			index++;
		}
		
		// For centre alignment, width 100 and len 60 start the line at x+20; for right alignment x
		// is the right edge.
		if (align == 0)  //Left aligned
			xx = x;
		else if (align == 1) //Center aligned
			xx = x + (width - len >> 1);
		else //Right aligned
			xx = x - len;
		
		for (int k = lastI; k < end; k++)
		{
			int fontIndex = cha[k] - 33;
			// Characters at or below a space advance 3 pixels and draw nothing.
			if (cha[k] <= ' ')
			{
				xx += 3;
			}
			else if (cha[k] <= '~')
			{
				// The clip is narrowed to one glyph, then the whole sheet is drawn shifted so that
				// glyph lands at xx,y. The sheet has 16 glyphs per column, so 'A' (65) gives index
				// 32, column 32>>4 = 2 and row 32&15 = 0.
				g.clipRect(xx, y, fontWidth[font/2][fontIndex], size[(font/2) * 2 + 1]);
				g.drawImage(fonts[font], xx - (fontIndex >> 4) * size[(font/2) * 2], 
						y - (fontIndex & 15) * size[(font/2) * 2 + 1], Graphics.LEFT | Graphics.TOP);
				
				xx += fontWidth[font/2][fontIndex];
			}
				
			// clipRect intersects with the current clip, so the original clip is restored before
			// each next glyph.
			g.setClip(cx, cy, cw, ch);
								
		}
		g.setClip(cx, cy, cw, ch);
		
		// Lines are spaced by the glyph height plus 2 pixels.
		y += size[(font/2) * 2 + 1] + 2;
	}
	// Ends with the clip set to a fixed 240 by 320 area rather than the clip found on entry.
	g.setClip(0, 0, 240, 320);
}	

	
}
