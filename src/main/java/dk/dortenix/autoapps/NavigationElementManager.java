/*
 * Keeps the stack of displayed elements and drives transitions between them. Each public entry
 * point records the element, blocks the UI and asks the element to prepare itself asynchronously.
 * The prepare callback then shows it in the stack, shows it as a global dialog, starts an
 * activity, or reports a message or error. showElement hides the side menu, sets the top bar's
 * back button from the change type and updates the list with animations through the Delegate.
 * topBarStackSize counts pushes above the last root so the back button can switch between Back and
 * the burger.
 */
package dk.dortenix.autoapps;

import android.content.Intent;
import android.view.animation.Animation;

import dk.dortenix.SID220312.R;
import dk.dortenix.autoapps.DisplayElement.DisplayElement;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.AnimationType;
import dk.dortenix.autoapps.DisplayElement.Module.BaseModule.BaseModule;
import dk.dortenix.autoapps.DisplayElement.NavigationDelegate;
import dk.dortenix.autoapps.TopBar.TopBarPanel;
import dk.dortenix.autoapps.UtilityGroup.AnimationEndListener;
import dk.dortenix.autoapps.UtilityGroup.Utility;

import java.util.ArrayList;

public class NavigationElementManager {

    public Delegate delegate;
    public TopBarPanel topBar;

    /**
     * Set as soon as preparation starts, before the element is shown or could fail.
     */
    public DisplayElement lastDisplayElement;

    /**
     * Ordered bottom to top; the last entry is the visible element.
     */
    private ArrayList<DisplayElement> elementList = new ArrayList<DisplayElement>();
    private enum ChangeElementType {Initial, Root, PushStack, PopStack, Dialog}

    private int topBarStackSize = 0;

    public Object getCurrentElementSource() {
        return elementList.size() == 0 ? null : elementList.get(elementList.size() - 1).source;
    }

    public void setInitialDisplayElement(DisplayElement element) {
        prepareElement(element, ChangeElementType.Initial);
    }

    public void setRootDisplayElement(DisplayElement element) {
        prepareElement(element, ChangeElementType.Root);
    }

    public void pushDisplayElement(DisplayElement element) {
        prepareElement(element, ChangeElementType.PushStack);
    }

    public boolean popDisplayElement() {
        if (elementList.size() < 2) {
            return false;
        } else {
            // Pop shows the element just below the top; the top one is removed afterward in
            // updateElements.
            final DisplayElement element = elementList.get(elementList.size() - 2);
            showElement(element, ChangeElementType.PopStack);
            return true;
        }
    }

    private void prepareElement(final DisplayElement element, final ChangeElementType changeType) {
        if (element == null) {
            return;
        }

        lastDisplayElement = element;

        delegate.blockUserInterface();
        element.prepare(new DisplayElement.PrepareHandler() {
            @Override
            public void prepareCompleted(DisplayElement.DisplayType displayType) {
                delegate.unblockUserInterface();
                // Global elements skip the stack and are shown as a dialog, whatever change was
                // requested.
                switch (displayType) {
                    case Global:
                        showElement(element, ChangeElementType.Dialog);
                        break;

                    case Default:
                        showElement(element, changeType);
                        break;
                }
            }

            @Override
            public void prepareCompleted(String message, NavigationDelegate.YesNoMessageHandler handler) {
                delegate.showMessage(message, handler);
            }

            @Override
            public void prepareCompleted(Intent intent) {
                delegate.unblockUserInterface();
                delegate.startActivity(intent);
            }

            @Override
            public void prepareFailed(Exception error) {
                delegate.showError(error);
            }
        });
    }

    private void showElement(DisplayElement element, ChangeElementType changeType) {
        delegate.hideSideMenu();
        updateTopBarBackButton(changeType);
        updateElements(element, changeType);
        element.onShow();
    }

    private void updateTopBarBackButton(ChangeElementType changeType) {
        switch (changeType) {
            case Initial:
                topBar.changeBackButton(TopBarPanel.BackType.None);
                break;

            case Root:
                topBar.changeBackButton(TopBarPanel.BackType.Burger);
                break;

            case PushStack:
                topBar.changeBackButton(TopBarPanel.BackType.Back);
                break;

            case PopStack:
                // Read before updateElements decrements it: a count of 2 keeps Back because one
                // pushed element remains, while a count of 1 returns to the burger. Dialog changes
                // leave the button as it is.
                if (topBarStackSize > 1) {
                    topBar.changeBackButton(TopBarPanel.BackType.Back);
                } else {
                    topBar.changeBackButton(TopBarPanel.BackType.Burger);
                }
                break;
        }
    }

    private void updateElements(DisplayElement element, ChangeElementType changeType) {
        switch (changeType) {
            case PushStack:
                if (elementList.size() > 0) {
                    // The current top is assumed to be a BaseModule; it slides out but stays in
                    // the list and container, so a pop can bring it back.
                    BaseModule currentModule = (BaseModule)elementList.get(elementList.size() - 1);
                    currentModule.runRemoveAnimation(AnimationType.AppearFromRight, null);
                    addModule(element, AnimationType.AppearFromRight);
                    topBarStackSize++;
                    break;
                }
                // Empty stack: handled like a root element

            case Initial:
            case Root:
                // A non-root element is added on top of the existing list instead of replacing it,
                // yet the push count still resets.
                if (element.isRootElement()) {
                    cleanElementList();
                }
                addModule(element, AnimationType.None);
                topBarStackSize = 0;
                break;

            case PopStack:
                // On pop the element is already in the list, so addModule only reconnects the top
                // bar and animates it; then the top entry is removed.
                addModule(element, AnimationType.AppearFromLeft);
                removeCurrentModule(AnimationType.AppearFromLeft);

                if (topBarStackSize > 0) {
                    topBarStackSize--;
                } else {
                    // A count of 0 means nothing was pushed, so popping onto a root element opens
                    // the side menu.
                    if (element.isRootElement()) {
                        delegate.showSideMenu();
                    }
                }
                break;

            case Dialog:
                delegate.showElementGlobal(element);
                break;
        }
    }

    private void addModule(DisplayElement element, AnimationType animationType) {
        // contains relies on DisplayElement equality, so a known element is not inserted twice,
        // but it is still reconnected to the top bar and animated.
        if (!elementList.contains(element)) {
            delegate.showElementInContainer(element);
            elementList.add(element);
            checkElementListSize();
        }

        element.connectTopBar(topBar);
        element.runInsertAnimation(animationType);
    }

    private void removeCurrentModule(AnimationType animationType) {
        if (elementList.size() != 0) {
            final DisplayElement currentModule = elementList.get(elementList.size() - 1);
            currentModule.runRemoveAnimation(animationType, new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    delegate.hideElementInContainer(currentModule);
                }
            });
            // Removed from the list at once, while its view is hidden only when the animation
            // ends.
            elementList.remove(elementList.size() - 1);
        }
    }

    private void cleanElementList() {
        for (DisplayElement element : elementList) {
            delegate.hideElementInContainer(element);
        }
        elementList.clear();
    }

    private void checkElementListSize() {
        int stackMaxSize = Utility.context.getResources().getInteger(R.integer.module_stack_max_size);
        // Trimming starts at index 1 so the bottom element survives: with a maximum of 5, a sixth
        // entry drops the second-oldest, and each removal lowers the push count.
        while (elementList.size() > stackMaxSize) {
            DisplayElement removeElement = elementList.remove(1);
            delegate.hideElementInContainer(removeElement);
            topBarStackSize--;
        }
    }

    /**
     * Host callbacks for blocking the UI, the side menu, messages and errors, and placing element
     * views in the container or as a global dialog.
     */
    public interface Delegate {
        void blockUserInterface();
        void unblockUserInterface();

        void showSideMenu();
        void hideSideMenu();

        void startActivity(Intent intent);

        void showMessage(String message, NavigationDelegate.YesNoMessageHandler handler);
        void showError(Exception error);

        void showElementInContainer(DisplayElement element);
        void hideElementInContainer(DisplayElement element);

        void showElementGlobal(DisplayElement element);
    }
}
