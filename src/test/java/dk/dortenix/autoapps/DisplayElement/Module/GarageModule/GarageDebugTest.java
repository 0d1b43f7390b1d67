package dk.dortenix.autoapps.DisplayElement.Module.GarageModule;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.AppTestBase;

import org.junit.Test;

public class GarageDebugTest extends AppTestBase {
    @Test
    public void debug() {
        launch();
        tap("Nordvogn Aarhus");
        waitForText("My cars", 5000);
        tap("My cars");
        waitForText("Add a car", 5000);
        tap("Add a car");
        ((EditText) activity.findViewById(R.id.number_field)).setText("XY 999");
        tap("Search");
        waitForText("No car was found for this number plate. You can still save it.", 5000);
        tap("OK");
        tap("OK");
        settle();
        ListView list = (ListView) activity.findViewById(R.id.car_list);
        System.out.println("DBG list " + list + " attached " + list.isAttachedToWindow() + " shown " + list.isShown() + " children " + list.getChildCount() + " count " + list.getCount() + " adapter " + list.getAdapter().getCount() + " w " + list.getWidth() + " h " + list.getHeight() + " layoutReq " + list.isLayoutRequested());
        View p = list; while (p.getParent() instanceof View) { p = (View) p.getParent(); System.out.println("DBG  " + p.getClass().getSimpleName() + " vis " + p.getVisibility() + " alpha " + p.getAlpha() + " tx " + p.getTranslationX() + " w " + p.getWidth() + " anim " + p.getAnimation() + " layoutReq " + p.isLayoutRequested()); }
        System.out.println("DBG texts " + visibleTexts());
    }
}
