/*
 * Shows the date-of-birth step of a username and password recovery flow: a logo, a title, an
 * instruction and three dropdowns for month, day and year, whose option lists narrow each other so
 * that combinations such as 30 Feb or 29 Feb in a non-leap year are not offered. Each selection is
 * a string that starts as its placeholder label and is also what the dropdown displays. Continue
 * is enabled only once all three differ from their placeholders. It then writes an mm/dd/yyyy
 * string to the view model, clears isDateOfBirthActive and navigates to "ssn_input_screen". The
 * back arrow clears isRecoveryActive and pops the back stack.
 */
package app.chat

import app.ui.ColorPalette

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

// DateDropdown to render input fields
@Composable
fun DateDropdown(
    label: String,
    options: List<String>,
    onSelection: (String) -> Unit
) {
    // Each dropdown keeps its own open state. Only the arrow icon toggles it, not the whole row.
    // The label is either a placeholder ("Month", "Date", "Year"), shown in the hint colour, or a
    // chosen value, shown with the normal border and text colours.
    var isExpanded by remember { mutableStateOf(false) }

    // Displays the dropdown options container
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(width = 1.dp, color = when (label) {
                "Month" -> ColorPalette.hintColor
                "Date" -> ColorPalette.hintColor
                "Year" -> ColorPalette.hintColor
                else -> ColorPalette.borderColor
            }, shape = RoundedCornerShape(4.dp))
            .padding(8.dp, 6.dp)
            .height(48.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Displays the dropdown name or the selected value
        Text(
            text = label,
            color = when (label) {
                "Month" -> ColorPalette.hintColor
                "Date" -> ColorPalette.hintColor
                "Year" -> ColorPalette.hintColor
                else -> ColorPalette.textColor
            },
            style = AppTextStyles.dropdownLabel
        )

        // Arrow icon toggles the options
        Icon(
            painter = painterResource(id = R.drawable.down_arrow),
            contentDescription = "image description",
            modifier = Modifier
                .clickable { isExpanded = !isExpanded }
        )
    }

    // Shows the dropdown options
    DropdownMenu(
        expanded = isExpanded,
        onDismissRequest = { isExpanded = false },
        modifier = Modifier
            .wrapContentSize()
            .height(250.dp)
            .background(ColorPalette.menuBackgroundColor)
    ) {
        // Picking an option reports it to the caller and closes the menu. The caller stores it as
        // the new label, so the row then shows the chosen value.
        options.forEach { option ->
            DropdownMenuItem(text = { Text(option) }, onClick = {
                onSelection(option)
                isExpanded = false
            })
        }
    }
}

/**
 * Builds the static header and delegates all input state to DateOfBirthForm.
 */
@Composable
fun DateOfBirthScreen(
    viewModel: RecoveryViewModel,
    navController: NavController
) {
    // Main screen layout
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.White)
            .padding(horizontal = 16.dp)
            .padding(top = 30.dp)
    ) {
        // Back button
        BackArrowButton {
            // The flag is cleared before popping so the recovery state is already off when the
            // previous screen is shown.
            viewModel.isRecoveryActive.value = false
            navController.popBackStack()
        }

        // Column layout
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.White)
                .padding(bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(30.dp, Alignment.Top),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon picture
            CircleIcon(R.drawable.logo)

            // Title
            Title("Username & Password Recovery")

            // Instruction text
            Description("Enter your date of birth")
            // The form holds its selections with remember, so they reset whenever this screen
            // leaves the composition.
            DateOfBirthForm(viewModel, navController)
        }
    }
}

@Composable
fun DateOfBirthForm(viewModel: RecoveryViewModel, navController: NavController) {
    // Current selections; each holds its placeholder label until a value is chosen
    var selectedMonth by remember { mutableStateOf("Month") }
    // The placeholder strings double as "nothing chosen" markers. Every check below compares
    // against these exact values.
    var selectedDate by remember { mutableStateOf("Date") }
    var selectedYear by remember { mutableStateOf("Year") }

    // Month groups used to limit the month and day options
    val monthOptions = listOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    // Feb appears in neither group, so it is handled by the explicit "Feb" and "29" branches
    // below.
    val thirtyOneDayMonths = listOf("Jan", "Mar", "May", "Jul", "Aug", "Oct", "Dec")
    val thirtyDayMonths = listOf("Apr", "Jun", "Sep", "Nov")
    // Year options are the strings "1900" to "2025", in ascending order.
    val year = (1900..2025).map { it.toString() }
    // Leap years only
    val leapYears = year.filter {
        val value = it.toInt()
        // Gregorian rule, where && binds tighter than ||. For example, 2024 is a leap year, 1900
        // is not (divisible by 100 but not 400), and 2000 is (divisible by 400).
        value % 400 == 0 || value % 4 == 0 && value % 100 != 0
    }
    // The keys rebuild the derived state whenever any selection changes.
    val isButtonEnabled by remember(selectedDate, selectedMonth, selectedYear) {
        derivedStateOf {
            selectedDate != "Date" && selectedMonth != "Month" && selectedYear != "Year"
        }
    }

    // Months that have the selected day
    val monthList by remember(selectedDate, selectedYear) {
        // For day "31" only the seven 31-day months are offered. For "30", eleven months are
        // offered, with Feb excluded. For "29", Feb is dropped only when a non-leap year such as
        // "2023" is chosen. With a leap year or no year, all twelve months stay.
        derivedStateOf {
            when (selectedDate) {
                "31" -> thirtyOneDayMonths
                "30" -> thirtyOneDayMonths + thirtyDayMonths
                "29" -> {
                    if (selectedYear != "Year" && selectedYear !in leapYears) {
                        thirtyOneDayMonths + thirtyDayMonths
                    } else {
                        monthOptions
                    }
                }
                else -> monthOptions
            }
        }
    }

    // Days of the selected month
    val dateDropdownList by remember(selectedMonth, selectedYear) {
        derivedStateOf {
            // If no month is chosen, the list has 31 days. For Feb, it has 29 days when the year
            // is a leap year or unset, else 28. For example, "2023" gives 1 to 28.
            when (selectedMonth) {
                in thirtyOneDayMonths -> (1..31).map{ it.toString() }
                in thirtyDayMonths -> (1..30).map { it.toString()}
                "Feb" -> {
                    if (selectedYear in leapYears || selectedYear == "Year") {
                        (1..29).map { it.toString() }
                    } else {
                        (1..28).map { it.toString() }
                    }
                } else ->
                    (1..31).map { it.toString() }
            }
        }
    }

    // Only leap years once Feb 29 is selected
    val yearDropdownList by remember(selectedMonth, selectedDate) {
        derivedStateOf {
            // After Feb 29 is chosen, only leap years are offered, so "1900" and "2023" disappear
            // while "2000" stays.
            if (selectedMonth == "Feb" && selectedDate == "29") {
                leapYears
            } else {
                year
            }
        }
    }

    // This column holds only the dropdown row. The Continue button is placed after it in the
    // caller's column.
    Column {
        // DateDropdown widgets to facilitate date of birth inputs
        Row(
            modifier = Modifier
                .padding(1.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(30.dp)
        ) {
            // Month dropdown
            Box(modifier = Modifier.weight(1f)) {
                // The current selection is passed as the label, so the row displays it in place of
                // the placeholder.
                DateDropdown(selectedMonth, monthList) {
                    selectedMonth = it
                }
            }
            // Date dropdown
            Box(modifier = Modifier.weight(1f)) {
                DateDropdown(selectedDate, dateDropdownList) {
                    selectedDate = it
                }
            }
            // Year dropdown
            Box(modifier = Modifier.weight(1f)) {
                DateDropdown(selectedYear, yearDropdownList) {
                    selectedYear = it
                }
            }
        }
    }

    // Continue button
    PrimaryButton("Continue", isButtonEnabled) {
        // Format the selections as mm/dd/yyyy
        val monthSelectionDigit = (monthOptions.indexOf(selectedMonth) + 1).toString().padStart(2, '0')
        // The day string is left-padded, and the month comes from its position in monthOptions.
        // For example, "Mar", "7" and "1990" give "03/07/1990". The button is enabled only when
        // the month is a real entry, so indexOf finds it.
        val dateSelectionDigit = selectedDate.padStart(2, '0')
        val yearSelectionDigit = selectedYear
        // Store the field value into the viewModel before navigation
        val dateOfBirthEnquiry = "$monthSelectionDigit/$dateSelectionDigit/$yearSelectionDigit"
        viewModel.dateOfBirth.value = dateOfBirthEnquiry

        // The date is written first, then the step's active flag is cleared, and only after that
        // does navigation happen.
        viewModel.isDateOfBirthActive.value = false

        // Navigation pushes the SSN step onto the back stack, so this screen stays beneath it.
        navController.navigate("ssn_input_screen")
    }
}
