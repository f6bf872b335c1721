/*
 * Shows a whole-second countdown as mm:ss and raises edit event 1 once time runs out. A background
 * timer fires once per second and hands each tick to the render thread. setSeconds changes the
 * remaining time, and the label follows on the next tick whose whole second differs; dispose stops
 * the timer.
 */
package app.match;

import app.game.SoundManager;
import app.game.Theme;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Timer;
import java.util.TimerTask;

import widgets.EditableWidget;

import screens.LabelFactory;

public class CountdownLabel extends EditableWidget {
     private Timer timer;
     private Label label;
     private float seconds;
     private int lastSecond;

     public CountdownLabel(float seconds) {
         setTransform(false);
         this.seconds = seconds;
         this.label = LabelFactory.createLabel("00:00", Theme.fontTitle, Theme.colorStatus);
         addActor(this.label);
         setSize(label.getWidth(), label.getHeight());
         act(0);

         timer = new Timer();
         // java.util.Timer wakes on its own thread, first after 1 s, then every 1 s, and hands tick
         // to the render thread, which alone touches the fields and the label.
         timer.schedule(new TimerTask() {
             @Override
             public void run() {
                 Gdx.app.postRunnable(() -> tick());
             }
         }, 1000, 1000);

         // Truncated, so 90.5 seconds shows 01:30 at once.
         this.lastSecond=(int)seconds;

         updateLabel();
     }

     /**
      * Each tick removes one second. Below zero, the timer is cancelled, event 1 fires and the
      * time is clamped at 0. A count from 3 shows 00:02, 00:01 and 00:00, and the next tick fires
      * the event without redrawing. Each new whole second from 5 down plays the alarm.
      */
     private void tick() {
         seconds -= 1;
         if(seconds<0) {
             timer.cancel();
             notifyEvent(1);
             seconds=0;
         }
         int s = (int)seconds;
         if(s!=lastSecond)  {
             lastSecond=s;
             updateLabel();
             if(lastSecond<=5)
                 SoundManager.getInstance().playEffect("alarm");
         }
     }

     /**
      * 125 seconds gives 2 minutes and 5 seconds, shown as 02:05; minutes are not capped, so 6000
      * seconds shows 100:00.
      */
     private void updateLabel() {
         int minutes = lastSecond / 60;
         String m = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
         int seconds = lastSecond % 60;
         String s = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
         label.setText(m + ":" + s);
     }

     public void setSeconds(float seconds) {
         this.seconds=seconds;
     }

     public void dispose() {
         timer.cancel();
         timer.purge();
     }
 }
