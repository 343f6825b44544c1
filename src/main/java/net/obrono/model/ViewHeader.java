package net.obrono.model;

/**
 * The song shown large at the top of a list. Adapters test for ViewHeader before ViewBody.
 */
public class ViewHeader extends ViewBody {
}
