/*
 * A full-screen Processing sketch plays an mp3 through Minim while it draws a timed series of
 * visual parts. Each frame, draw() adds the frame's elapsed milliseconds to fullMillis and checks
 * a fixed list of time windows. For each window containing fullMillis, it runs that part's setup
 * once (guarded by a setupped flag, which also zeroes the shared partMillis) and then calls its
 * draw with the timing values. The parts are inner classes that draw straight onto the applet, so
 * a fade drawn later in the same frame covers the parts drawn before it. The sketch exits once
 * fullMillis passes 92000.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import processing.core.PApplet;
import processing.core.PFont;

public class sannidemoni extends PApplet {

/**
 * setUndecorated is only accepted while the frame has no native peer, so the peer is released
 * first and then recreated before Processing continues its own init.
 */
public void init() {
  frame.removeNotify(); 
  frame.setUndecorated(true); 
  frame.addNotify(); 
  super.init();
}

 //-- general stuff
  int lastMillis = 0;
  /**
   * deltaMillis is the time since the previous frame. partMillis counts from the moment the most
   * recent window was entered. fullMillis is the running sum of deltas, so it starts at 0 on the
   * first frame rather than following millis().
   */
  int deltaMillis = 0;
  float deltaSeconds = 0.0f;
  int partMillis  = 0;
  int fullMillis  = 0;
 
  /**
   * Each time window owns one flag: indexes 0 to 6 are used. Circles appears in two windows with
   * separate flags 4 and 6, so its setup runs again and partMillis restarts for the second window.
   */
  boolean setupped[]  = new boolean[100];
  PFont debugFont   = null;
 
 //-- music stuff
  Minim minim;
  AudioPlayer bmusic;
      float[] buffersizeL = new float[1024];
    float[] buffersizeR = new float[1024];
    float speed = 0.4f;
    float[] trans=new float[1024];
    
//-- demo parts
  Circles              circles;
  Starfield       starfield;
  TokaEfekti         tokaeffect;
  FadeIn             fadeIn;
  FadeOut            fadeOut;
  Cube               cube;
    

  //--------------------------------------------------------------------------------------------
  public void setup()
  {
    // P3D is needed for the rotated box, and for the text that the parts draw with a z coordinate.
    size( displayWidth, displayHeight, P3D );
    frameRate( 30 );
    
    // lastMillis is seeded here so the first frame's delta is measured from setup, not from zero.
    lastMillis   = millis();
    debugFont    = loadFont("SansSerif-24.vlw");
    
    for( int t=0; t< setupped.length; t++)
      setupped[t] = false;
      
    // The parts are only built here. Their setup methods run lazily from draw when their window
    // first opens.
    circles = new Circles();
    starfield      = new Starfield();
    tokaeffect     = new TokaEfekti();
    fadeIn         = new FadeIn();
    fadeOut        = new FadeOut();
    cube           = new Cube();
    
    smooth();
    //soundfili kamaa 
    minim = new Minim(this);
    //buffer size 1024
    bmusic = minim.loadFile("owlification.mp3", 1024);
    bmusic.play();
   
  }
  
 //--------------------------------------------------------------------------------------------
  public void draw()
  {     
    int nowMillis = millis();
    deltaMillis   = nowMillis - lastMillis;
    // For example, a 33 ms frame gives deltaSeconds 0.033.
    deltaSeconds  = deltaMillis / 1000.0f;
    
    //-- run every part whose time window contains fullMillis, setting it up on first entry
                 if(fullMillis>=0&&fullMillis<19000)
                    {
                        // The first frame of a window sees partMillis 0, because the counters are
                        // advanced only after all parts have drawn.
                        if (!setupped[0])
                            {
                            tokaeffect.setup();
                            partMillis = 0;
                            setupped[0] = true;
                            }
                         tokaeffect.draw(deltaSeconds, deltaMillis, partMillis, fullMillis);
                    }  
                // Entering this window at 16000 resets the shared partMillis, so from then on
                // tokaeffect receives the same restarted count. At fullMillis 17500 both parts get
                // about 1500, and the fade alpha is 255*1500/3000 = 127.
                if(fullMillis>=16000&&fullMillis<19000)
                    {
                        if (!setupped[1])
                            {
                            fadeOut.setup(3000,0,0,0);
                            partMillis = 0;
                            setupped[1] = true;
                            }
                         fadeOut.draw(deltaSeconds, deltaMillis, partMillis, fullMillis);
                    }                           
                // This window opens strictly after 19000, while the fade-in opens at 19000.
                // Because the fade-in block comes after this one, its rectangle is drawn over the
                // cube.
                if(fullMillis>19000&&fullMillis<29500)
                    {
                        if (!setupped[2])
                            {
                            cube.setup();
                            partMillis = 0;
                            setupped[2] = true;
                            }
                         cube.draw(deltaSeconds, deltaMillis, partMillis, fullMillis);
                    }                          
                if(fullMillis>=19000&&fullMillis<21000)
                    {
                        if (!setupped[3])
                            {
                            fadeIn.setup(2000,0,0,0);
                            partMillis = 0;
                            setupped[3] = true;
                            }
                         fadeIn.draw(deltaSeconds, deltaMillis, partMillis, fullMillis);
                    }
                 // The window boundary at 29500 is inclusive here and exclusive for the cube, so
                 // exactly one of the two parts runs at that instant.
                 if(fullMillis>=29500&&fullMillis<42000)
                    {
                        if (!setupped[4])
                            {
                            circles.setup();
                            partMillis = 0;
                            setupped[4] = true;
                            }
                         circles.draw(deltaSeconds, deltaMillis, partMillis, fullMillis);
                    } 
               if(fullMillis>=42000&&fullMillis<73000)
                    {
                        if (!setupped[5])
                            {
                            starfield.setup();
                            partMillis = 0;
                            setupped[5] = true;
                            }
                         starfield.draw(deltaSeconds, deltaMillis, partMillis, fullMillis);
                    } 
            // This window is listed up to 95000, but the exit check below fires after 92000, so it
            // actually ends there.
            if(fullMillis>=73000&&fullMillis<95000)
                {
                        if (!setupped[6])
                            {
                            circles.setup();
                            partMillis = 0;
                            setupped[6] = true;
                            }
                         circles.draw(deltaSeconds, deltaMillis, partMillis, fullMillis);
                    } 
                  // The screen is cleared to black and the sketch is told to stop. The rest of
                  // this frame still runs.
                  if(fullMillis>92000)
                           {
                        //Brute force lopetus
                                  background(0,0,0);
                                  exit();
                    }
    
    // reset the view with depth testing disabled
    hint(DISABLE_DEPTH_TEST);
    // This resets the camera and projection and sets the fill and font. Nothing is drawn between
    // the two hints, so this only leaves that state in place for the next frame.
    camera();
    perspective();
    fill( 255, 255, 255 );
    textFont(debugFont);
   
    hint(ENABLE_DEPTH_TEST);
    
    //-- update convenience variables
    partMillis += deltaMillis;
    // Both counters grow by the same delta. Only partMillis is ever reset, by a window's first
    // entry.
    fullMillis += deltaMillis;
    
    //-- update persistent variables
    lastMillis = nowMillis;
  }
  
  //--------------------------------------------------------------------------------------------
  public boolean sketchFullscreen() 
  {
    // Returning true makes Processing open the sketch full screen.
    return true;
  }
  
  //--------------------------------------------------------------------------------------------
  class Circles
  {
    
    public void setup() 
    {
    }

   //--------------------------------------------------------------------------------------------
    public void draw(float deltaSeconds, int deltaMillis, int partMillis, int fullMillis) 
    {
     background(0,0,0);
        circles(1,partMillis);
           
    }
    
  //--------------------------------------------------------------------------------------------
  public void circles(int mode, int partMillis) 
  {
    if (mode == 0)
    {
    int count = 20;
    
    for (int i = 0; i < count; i++) {
    int redbase1= 40;
    int greenbase1 = 69;
    int bluebase1 = 20;
    int r=(int) (redbase1 + tan(i+partMillis*0.001f)*64);
    int g=(int) (greenbase1 + sin(i+partMillis*0.01f)*64);
    int b=(int) (bluebase1 + cos(i+partMillis*0.001f)*64);
    stroke(r,g,b,255);
    strokeWeight(20.0f);
    noFill(); 
    int baseDiameter = 0;
    double angleSpeed = 0.001f;
    double amplitude = width/5 * sin(partMillis * 0.001f);
    int diameter = (int)((int)(baseDiameter + sin( (float)((angleSpeed*partMillis)+i) ) * amplitude ) + (partMillis * 0.001f ));
    
    double centerX = width / 2;
    double centerY = height / 2;
    
    double circleX = centerX + cos( (float)((angleSpeed*partMillis)+i) ) * width / 8.0f;
    
    ellipse((float)circleX, (float)(centerY), diameter, diameter);
    }
    }
     // Each of the 20 rings gets its colour from trig of its index plus time. tan can jump far
     // outside 0 to 255, and Processing clamps each component to that range.
     if (mode == 1)
    {
    int count = 20;
    
    for (int i = 0; i < count; i++) {
    int redbase1= 40;
    int greenbase1 = 69;
    int bluebase1 = 20;
    int r=(int) (redbase1 + tan(i+partMillis*0.001f)*64);
    int g=(int) (greenbase1 + sin(i+partMillis*0.01f)*64);
    int b=(int) (bluebase1 + cos(i+partMillis*0.001f)*64);
    stroke(r,g,b,255);
    strokeWeight(20.0f);
    noFill(); 
    int baseDiameter = 300;
    double angleSpeed = 0.001f;
    // width/5 is integer division: a width of 1920 gives 384, scaled by a sine that swings the
    // ring sizes in and out over time.
    double amplitude = width/5 * sin(partMillis * 0.001f);
    // Diameter is 300, plus a per-ring sine offset, minus 0.03 per elapsed ms. At partMillis 0 the
    // amplitude is 0 and every ring is 300. By 10000 ms the shrink term alone is 300.
    int diameter = (int)((int)(baseDiameter + sin( (float)((angleSpeed*partMillis)+i) ) * amplitude ) - (partMillis * 0.03f ));
    // Once the shrink term outweighs the base, the diameter is clamped at 0 instead of going
    // negative.
    if (diameter<0) diameter = 0;
    double centerX = width / 2;
    double centerY = height / 2;
    
    // Each ring sways up to width/8 either side of centre. Its index shifts the phase by one
    // radian, which spreads the rings horizontally.
    double circleX = centerX + cos( (float)((angleSpeed*partMillis)+i) ) * width / 8.0f;
    
    ellipse((float)circleX, (float)(centerY), diameter, diameter);
    }
    }
    
  }
  }
  
  //--------------------------------------------------------------------------------------------
  class Cube
  {
    public void setup() 
    {
    }

    public void draw(float deltaSeconds, int deltaMillis, int partMillis, int fullMillis) 
    {
      background(0);
      cube();
    }

    public void cube() 
    {
      int red = 64;
      int green = 130;
      int blue = 14;
      strokeWeight(1.0f);
      stroke(0);
      fill(red, green, blue, 255);
      pushMatrix();
      translate(width/2, height/2, 0);
      // The angle uses the absolute millis(), not partMillis, so it turns at one radian per second
      // and does not restart when the part begins.
      rotateY(1*millis()*0.001f);
      rotateX(1*millis()*0.001f);
      box(250);
      popMatrix();
    }
  }
     
  //----------------------------------------------------------------------------------------------
  class FadeOut
  {
    int lengthMillis;
    int red;
    int green;
    int blue;
     
    public void setup(int lengthMillis, int red, int green, int blue)
    {
      this.lengthMillis = lengthMillis;
      this.red          = red;
      this.green        = green;
      this.blue         = blue;
    }
    
    public void draw(float deltaSeconds, int deltaMillis, int partMillis, int fullMillis)
    {
      // Alpha rises linearly from 0 to 255 over lengthMillis. The alpha > 0 check skips the frame
      // where partMillis is still 0.
      int alpha = (int)(255.0f * (partMillis /(float)lengthMillis));
      
      if( alpha > 0 )
      {
        // The depth test is turned off and the default camera restored, so the rectangle covers
        // the whole window in screen coordinates, over any 3D content.
        hint(DISABLE_DEPTH_TEST);
        camera();
        perspective();     
        noStroke();
        fill( red, green, blue, alpha );
        rectMode(CORNER);
        rect( 0, 0, width, height );
        hint(ENABLE_DEPTH_TEST);
      }
    }
  }
     
  //----------------------------------------------------------------------------------------------
  class FadeIn
  {
    int lengthMillis;
    int red;
    int green;
    int blue;
    
    public void setup(int lengthMillis, int red, int green, int blue)
    {
      this.lengthMillis = lengthMillis;
      this.red          = red;
      this.green        = green;
      this.blue         = blue;
    }
    
    public void draw(float deltaSeconds, int deltaMillis, int partMillis, int fullMillis)
    {
      // This is the reverse of the fade-out. For example, partMillis 500 of 2000 gives 255 -
      // 63.75, which truncates to 191.
      int alpha = (int)(255.0f - (255.0f * (partMillis /(float)lengthMillis)));
      println( "alpha = " + alpha );
      if( alpha > 0 )
      {
        println( "drawing!" );
        hint(DISABLE_DEPTH_TEST);
        camera();
        perspective();     
        noStroke();
        fill( red, green, blue, alpha );
        rectMode(CORNER);
        rect( 0, 0, width, height );
        hint(ENABLE_DEPTH_TEST);
      }
    }
  }



  
   //--------------------------------------------------------------------------------------------
  class Starfield 
  {
    int    numStars = 100;
    int    layers = 3;
    /**
     * The array holds 100 slots, but setup fills only indexes 0 to 98 and draw reads 0 to 97.
     */
    Star[] stars = new Star[numStars];
    int red;
    int green;
    int blue;
    

    public void setup() 
    {
      background(0);
      stroke(255);
      for (int i=0; i < numStars-1; i++) 
      {
        stars[i] = new Star();
        // The star keeps its owner so it can read the layer count again whenever it wraps.
        stars[i].init(this);
      }
    }

    public void draw(float deltaSeconds, int deltaMillis, int partMillis, int fullMillis) 
    {
      background(0);
       
      // The stroke colour is rebuilt from the star's index and time. fill(0) gives each ellipse a
      // black interior.
      for (int i=0; i < numStars-2; i++) {
      fill(0);
      strokeWeight(8.0f);
        red= 40;
        green = 69;
        blue = 20;
       red=(int) (red + tan(i+partMillis*0.001f)*64);
       green=(int) (green + sin(i+partMillis*0.01f)*64);
       blue=(int) (blue + cos(i+partMillis*0.001f)*64);
       stroke(red,green,blue,255);
        // Width and height follow cos and sin of the same phase, so the ellipses stretch between
        // horizontal and vertical over about 6.3 seconds.
        ellipse(stars[i].x, stars[i].y, 60.0f*cos(partMillis*0.001f), 60.0f*sin(partMillis*0.001f));
        stars[i].update();
      }
    }
  }
  //--------------------------------------------------------------------------------------------
  class Star 
  {
    public Starfield owner;
    public int x;
    public int y;
    public int layer;
  
    public Star() {}
   
    public void init(Starfield owner) 
    {
      this.owner = owner;
      // random(0, 3) truncated to int gives layer 0, 1 or 2.
      x = (int)random(0, width+10);
      y = (int)random(0, height-1);
      layer = (int)random(0, this.owner.layers);
    }

    public void update() 
    {
      // re-init a star that has left the screen
      if (x <= -10) 
      {
      // A star wraps to the right edge at a new random height and layer. The check runs before the
      // move, so x can reach slightly below -10 for one frame.
      x=width - 1;
      y = (int)random(0, height-1);
      layer = (int)random(0, owner.layers);
      }
      
      x -= layer + 1;
      // Subtracting twice moves a star 2*(layer+1) pixels per call: 2 px for layer 0, up to 6 px
      // for layer 2.
      x -= layer + 1;
      
      }

  }
    
   //--------------------------------------------------------------------------------------------
  class TokaEfekti
  {
   int unit=50;
   float scrollX;
   int count;
    Module mods[];
  
    public void setup() 
    {
      noStroke();
      // The screen is split into whole cells of unit pixels. For example, 1920x1080 gives 38
      // columns by 21 rows, or 798 modules. Any remainder at the right and bottom edges gets no
      // module.
      int cols = width / unit;
      int rows = height / unit;
      scrollX = width-60;
      count =  cols * rows;
      mods = new Module[count];

      
      font = loadFont("ARDESTINE-48.vlw");

      int nextMod=0;
      for(int py=0;py<rows;py++)
        for(int px=0;px<cols;px++)
          mods[nextMod++] = new Module(px*unit,py*unit,unit/2,unit/2,random(0.5f,0.8f), unit);
    }
    PFont font;
    public void draw(float deltaSeconds, int deltaMillis, int partMillis, int fullMillis) 
    {
      textFont(font, 40);
    background(0);
    for(int i=0;i<count;i++){
              mods[i].update();
              // The modules are updated every frame but drawn only while partMillis is under
              // 19000.
              if (partMillis<19000)
              mods[i].draw();
            }
      // black text
      fill(0,0,0);
    text("DemoPart aika on: " + partMillis, 10, 50, 100);
    // Consecutive text windows overlap by a second. For example, between 5000 and 6000 both the
    // first two lines show.
    if(partMillis > 3000&&partMillis<6000) text("Nightjar presents Hello World", width/2 - 300, height/2, 100);
    if(partMillis > 5000&&partMillis<8000) text("At Stream 10", width/2,  (height/2)+200, 100);
    if(partMillis > 7000&&partMillis<10000) text("code by mira and kolo", width/2-400, 200, 100);
    if(partMillis > 9000&&partMillis<12000) text("music by kolo", width/2-400, (height/2)+200, 100);
    if(partMillis > 11000&&partMillis<17000) text("greetings to", width/2, (height/2), 100);
    if(partMillis > 13000&&partMillis<17000) text("PwP", width/2-400, (height/2)+200, 100);
    if(partMillis > 13500&&partMillis<17000) text("ISO", width/2-100, (height/2)+200, 100);
    if(partMillis > 14000&&partMillis<17000) text("trilobit", width/2+200, (height/2)+200, 100);
    }
  }

    class Module 
    {
      int xOffset;
      int yOffset;
      float x, y;
      int unit;
      int xDirection = 1, yDirection = 1;
      float speed;
      float red, green, blue;
      float alpha;
      
      Module(int posX,int posY,int x,int y,float speed,int unit) 
      {
        xOffset=posX;
        yOffset=posY;
        this.x    = x;
        this.y    = y;
        this.speed = 0;
        this.unit=unit;
      }
    
      /**
       * When x reaches 0 or unit, the horizontal direction flips, x steps one pixel back inside,
       * and y is nudged one pixel. y bounces the same way on its own bounds.
       */
      public void update() 
      {
        x += speed * xDirection;
        if (x>=unit || x<=0.0f) 
        {
          xDirection *= -1;
          x += 1 * xDirection;
          y += 1 * yDirection;
        }
        
        if (y>=unit || y<=0.0f) 
        {
          yDirection *= -1;
          y += 1 * yDirection;
        }
      }
    
      public void draw() 
      {
        noFill();
        
        red = 1.0f;
        green = 2.0f;
        blue = 3.0f;
        alpha = 30.0f;
        
        // The diameter grows with absolute time: 0.018 px per ms, so 180 px at 10000 ms.
        ellipse(xOffset+x, yOffset+y, 6*millis()*0.003f, 6*millis()*0.003f);
      red=abs(alpha+millis()*0.001f)+40;
      green=abs(alpha+millis()*0.001f)+200;
      blue=abs(alpha+millis()*0.001f)+40;
      
      // The stroke is set after this module's ellipse, so it colours the next module's ellipse. At
      // 10000 ms it is (80, 240, 80) with alpha 30.
      stroke(red,green,blue,alpha);
      strokeWeight(30.0f);
      }
      
    }

static public void main(String[] args) {
    String[] appletArgs = {"--full-screen", "--bgcolor=#666666", "--hide-stop", "sannidemoni" };
    if (args != null) {
      // Command-line arguments are appended after the sketch name before being passed to
      // Processing.
      PApplet.main(concat(appletArgs, args));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
