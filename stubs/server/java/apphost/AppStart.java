package apphost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmelia.stylexstyle.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valnedor.stylexstyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import apistub.ServerTestRunner;

/**
 * The app's start under Robolectric, its host here: the API server stand-in with its seed, then
 * the application and the launcher. Prints what the screen shows and saves it as
 * target/app-start.png, and with the menu open as target/app-start-menu.png. Run with: mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(ServerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        BaseActivity base = Host.launch();
        View decor = base.getWindow().getDecorView();
        View bar = base.getActionBar().getCustomView();
        System.out.println("Screen: " + base.getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) bar.findViewById(R.id.tv_actionbar_title)).getText());
        TextView tab1 = (TextView) decor.findViewById(R.id.tvTab1);
        TextView tab2 = (TextView) decor.findViewById(R.id.tvTab2);
        System.out.println("Tab: " + (tab1.isSelected() ? tab1 : tab2).getText());
        ListView list = ((PullToRefreshListView) decor.findViewById(R.id.lvPosts)).getRefreshableView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView user = (TextView) row.findViewById(R.id.tv_user_name);
            TextView caption = (TextView) row.findViewById(R.id.tv_caption);
            // getChildCount counts only rows laid out on screen, and a row without tv_user_name is
            // skipped.
            if (user != null) {
                System.out.println("Row: " + user.getText() + " | " + caption.getText());
            }
        }
        save(decor, "target/app-start.png");
        base.toggle();
        // settle turns the main looper after toggle, so the second shot shows whatever work toggle
        // queued.
        Host.settle();
        save(decor, "target/app-start-menu.png");
    }

    private static void save(View decor, String path) throws IOException {
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
