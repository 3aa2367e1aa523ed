/*
 * Draws a centered message panel of one to three text lines, plus an optional reply hint, onto a
 * Graphics, using a TextRenderer for string widths and drawing. The shorter showMessage overloads
 * pass empty strings to the four-string version, which lays out rows, paints the box through
 * drawBox, and then draws the text over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public final class MessageBox
{
    private TextRenderer renderer = null;
    private Graphics graphics = null;

	public int backgroundColor = 0xD0D0D0;
	public int borderColor = 0;

    static
    {
        MultiME.classLoaded("p");
    }

    public MessageBox( Graphics g, TextRenderer t )
    {
        graphics = g;
        renderer = t;   
    }
    
    public final void showMessage( String l1, int askButton )
    {
        showMessage( l1, "", "", askButton );
    }
    
    public final void showMessage( String l1, String l2, int askButton )
    {
        showMessage( l1, l2, "", askButton );    
    }
    
    public final void showMessage( String l1, String l2, String l3, int askButton )
    {
        int yOffset = 0;
    	int lineCount = 1;
    	
    	// The last non-empty line sets the count, so an empty l2 with a non-empty l3 still gives 3
    	// rows and leaves the second row blank.
    	if( l3.length() != 0 )
        	lineCount = 3;
    	
    	else if( l2.length() != 0 )
        	lineCount = 2;    	
    	
    	int w1 = renderer.stringWidth( l1 ),
            w2 = renderer.stringWidth( l2 ),
            w3 = renderer.stringWidth( l3 );
            
        // Centers the text block vertically, for example clip height 100, lineHeight 10 and two
        // lines give 50 - 10 = 40, or 35 with a reply row.
        int yPos0 = graphics.getClipHeight() / 2 - lineCount * renderer.lineHeight / 2;
		if( askButton != 0 )
			yPos0 -= renderer.lineHeight / 2;
        
        int yPos1 = yPos0,
            yPos2 = yPos0;
        
        if( lineCount > 1 )
            yPos1 = yPos0 + renderer.lineHeight;
            
        // each line is placed below the previous one; unused lines collapse onto it
        if( lineCount > 2 )
            yPos2 = yPos1 + renderer.lineHeight;
        else
            yPos2 = yPos1;
            
        int yPos4 = yPos2 + renderer.lineHeight;            
		// The count grows only after row positions are fixed, so the box gets taller for the reply
		// while the text rows keep their places.
		if( askButton != 0 )
			lineCount += 1;

		
        int xPos1 = graphics.getClipWidth() / 2 - w1 / 2,
            xPos2 = graphics.getClipWidth() / 2 - w2 / 2,
            xPos3 = graphics.getClipWidth() / 2 - w3 / 2;
            
        // The box is painted first so the text drawn after it lands on top of the background.
        drawBox( lineCount * renderer.lineHeight );
        
        renderer.drawString( graphics, l1, xPos1, yPos0, 0, borderColor );
     
        if( l2.length() != 0 )
            renderer.drawString( graphics, l2, xPos2, yPos1, 0, borderColor );
        
        if( l3.length() != 0 )
            renderer.drawString( graphics, l3, xPos3, yPos2, 0, borderColor );
        
		String reply = "";
		// Values 1 to 3 pick a label, and any other nonzero value still reserves a row but draws
		// an empty string.
		switch( askButton )
		{
			case 1:
				reply = Labels.yesNoReply;
			break;
			
			case 2:
				reply = Labels.okReply;
			break;
			
			case 3:
				reply = Labels.backReply;
			break;
			
			default:
			break;
		}
		
		if( askButton != 0 )
		{
			int w4 = renderer.stringWidth( reply );
			int xPos = graphics.getClipWidth() / 2 - w4 / 2;
			
			renderer.drawString( graphics, reply, xPos, yPos4, 0, borderColor );
		}
    }
    
    private void drawBox( int textHeight )
    {
        graphics.setColor( backgroundColor );
        // With textHeight 30, lineHeight 10 and clip height 100, the fill starts at 50 - 15 - 5 =
        // 30 and is 40 high, leaving half a line of padding above and below.
        graphics.fillRect( 0, graphics.getClipHeight() / 2 - textHeight / 2 - renderer.lineHeight / 2, graphics.getClipWidth(), textHeight + renderer.lineHeight );
        
        graphics.setColor( borderColor );
        // Two nested outlines, inset 1 and 3 pixels, form a double border inside the filled area.
        graphics.drawRect( 1, graphics.getClipHeight() / 2 - textHeight / 2 - renderer.lineHeight / 2 + 1, graphics.getClipWidth() - 2, textHeight + renderer.lineHeight - 3 );
        graphics.drawRect( 3, graphics.getClipHeight() / 2 - textHeight / 2 - renderer.lineHeight / 2 + 3, graphics.getClipWidth() - 6, textHeight + renderer.lineHeight - 7 );

    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("p");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
