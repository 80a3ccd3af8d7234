/*
 * Names the two kinds of action that ActionStarter can enter: manual and loading.
 */
package app.agent;

public enum ActionKind {
    ACTION_MANUAL,
    ACTION_LOADING
}
